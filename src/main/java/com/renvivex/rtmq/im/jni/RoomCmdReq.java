/*
 * Room command request with a room id, a payload, and a ttl left at 0 unless set. clone is
 * shallow, so a copy shares the same msg array.
 */
package com.renvivex.rtmq.im.jni;

import androidx.annotation.NonNull;

import com.renvivex.library.mc.common.json.JsonBean;

public class RoomCmdReq extends JsonBean implements Cloneable {
    public long roomid;
    public int ttl;
    public byte[] msg;

    public RoomCmdReq(long roomid, byte[] msg) {
        this.roomid = roomid;
        this.msg = msg;
    }

    @NonNull
    @Override
    public RoomCmdReq clone() throws CloneNotSupportedException {
        return (RoomCmdReq) super.clone();
    }
}
