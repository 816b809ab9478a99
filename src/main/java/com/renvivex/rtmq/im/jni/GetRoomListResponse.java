/*
 * List of room ids, returned with the base result code.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

import java.util.List;

public class GetRoomListResponse extends BaseResponse {
    public List<Long> roomids;
}
