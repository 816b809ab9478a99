/*
 * Result of creating a room: the base code plus a room id.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

public class CreateRoomResponse extends BaseResponse {
    public long roomid;
}
