package com.renvivex.rtmq.base.jni;

import com.renvivex.library.mc.common.json.JsonBean;

/**
 * Delivery context the native side passes with each incoming packet.
 */
public class RtmqContext extends JsonBean {
    public String traceId;
    public String topic;
}
