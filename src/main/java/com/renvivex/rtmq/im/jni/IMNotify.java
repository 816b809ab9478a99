/*
 * JSON-printable notification holding an id, a data string, and a trace id that starts empty.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

public class IMNotify extends JsonBean {

    public int notifyId;
    public String notifyData;

    public String traceId;

    public IMNotify(int notifyId, String notifyData) {
        this.notifyId = notifyId;
        this.notifyData = notifyData;
        traceId = "";
    }
}
