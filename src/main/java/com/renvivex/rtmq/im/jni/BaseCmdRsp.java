package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

/**
 * Result of a command send; code 0 means success.
 */
public class BaseCmdRsp extends JsonBean {
    public int code;

    public boolean isSuccessful() {
        return code == 0;
    }
}
