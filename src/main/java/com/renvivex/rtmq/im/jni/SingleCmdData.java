package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

/**
 * A single command received from another user.
 */
public class SingleCmdData extends JsonBean {
    public byte[] msg;
    public String traceId;
}
