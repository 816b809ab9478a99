/*
 * Command request aimed at listed user ids of one app, optionally narrowed to platforms, carrying
 * a raw byte payload and a ttl that stays 0 unless set. It prints as JSON through JsonParser.
 * clone is shallow, so copies share both lists and the payload array.
 */
package com.renvivex.rtmq.im.jni;

import androidx.annotation.NonNull;

import com.renvivex.library.mc.common.json.JsonParser;

import java.util.ArrayList;

public class SingleCmdReq implements Cloneable {
    public String toAppid;
    /**
     * 对方uid 列表
     */
    public ArrayList<String> toUid;
    /**
     * 目标平台 0全部 1PC 2Android 3Ios 4web
     */
    public ArrayList<Integer> toPlatform;
    public int ttl;
    public byte[] msg;

    public SingleCmdReq(String toAppid, ArrayList<String> toUid, ArrayList<Integer> toPlatform, byte[] msg) {
        this.toAppid = toAppid;
        this.toUid = toUid;
        this.toPlatform = toPlatform;
        this.msg = msg;
    }

    public SingleCmdReq(String toAppid, ArrayList<String> toUid, ArrayList<Integer> toPlatform, String msg) {
        this.toAppid = toAppid;
        this.toUid = toUid;
        this.toPlatform = toPlatform;
        // Encodes with the platform default charset; a null msg throws NullPointerException.
        this.msg = msg.getBytes();
    }

    @NonNull
    @Override
    public String toString() {
        return JsonParser.toJson(this);
    }

    @NonNull
    @Override
    public SingleCmdReq clone() throws CloneNotSupportedException {
        return (SingleCmdReq) super.clone();
    }
}
