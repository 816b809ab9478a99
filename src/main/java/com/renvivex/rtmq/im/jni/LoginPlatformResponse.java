/*
 * Platform codes, returned with the base result code; 0 means success.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

import java.util.ArrayList;

public class LoginPlatformResponse extends BaseResponse {
    public ArrayList<Integer> platforms;
}
