package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

/**
 * The result arrives later through IIMObserver.onSendIMSingleCommandAsyncCallback under this number.
 */
public class SendIMSingleCommandAsyncRsp extends JsonBean {
    public long sequenceNumber;
}
