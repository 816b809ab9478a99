/*
 * Room members, returned with the base result code; 0 means success.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

import java.util.List;

public class GetRoomMemberResponse extends BaseResponse {
    public List<Member> members;
}
