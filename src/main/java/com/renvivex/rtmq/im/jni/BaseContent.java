package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

/**
 * Message content; extras is a JSON object string of custom properties.
 */
public class BaseContent extends JsonBean {
    public String extras;
}
