/*
 * Adds two long ids, msgId and seqId, to BaseResponse.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

public class SendMessageResponse extends BaseResponse {
    public long msgId;
    public long seqId;
}
