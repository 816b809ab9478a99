package com.renvivex.rtmq.base.jni;

import com.renvivex.library.mc.common.json.JsonBean;

/**
 * Result of a native call; code 0 means success.
 */
public class BaseResponse extends JsonBean {
    public int code;

    public boolean isSuccessful() {
        return code == 0;
    }
}
