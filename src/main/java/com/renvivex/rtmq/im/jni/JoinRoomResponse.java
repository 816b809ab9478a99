package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

/**
 * muteStatus is a MuteStatus ordinal.
 */
public class JoinRoomResponse extends BaseResponse {
    public int muteStatus;
}
