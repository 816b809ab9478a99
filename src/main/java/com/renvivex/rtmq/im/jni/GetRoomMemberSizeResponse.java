/*
 * Member count of a room, returned with the base result code.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

public class GetRoomMemberSizeResponse extends BaseResponse {
    public int memberSize;
}
