/*
 * Room details that come with the base result code; isSuccessful holds only when that code is 0.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.BaseResponse;

public class GetRoomInfoResponse extends BaseResponse {
    public String name;
    public int createTime;
    public String creatorAppid;
    public String creatorUid;
    public int creatorPlatfrom;
    public int maxSize;
    public boolean hasPassword;
    public String remark;
}
