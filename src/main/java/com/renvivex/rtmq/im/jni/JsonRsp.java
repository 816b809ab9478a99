package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

/**
 * jsonData holds the result as a JSON string.
 */
public class JsonRsp extends BaseResponse {
    public String jsonData;
}
