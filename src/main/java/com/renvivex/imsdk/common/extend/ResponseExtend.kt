/*
 * Helpers for native responses: check throws IMException for a null or unsuccessful response and
 * otherwise returns it as non-null, and two properties map join and room-info responses to SDK
 * types.
 */
package com.renvivex.imsdk.common.extend

import com.renvivex.imsdk.common.bean.MuteStatus
import com.renvivex.imsdk.common.bean.RoomInfo
import com.renvivex.imsdk.common.exception.IMException
import com.renvivex.rtmq.base.jni.BaseResponse
import com.renvivex.rtmq.im.jni.GetRoomInfoResponse
import com.renvivex.rtmq.im.jni.JoinRoomResponse

fun <T : BaseResponse> T?.check() : T {
    if(this == null || !isSuccessful()){
        // A null receiver yields an exception with code -100.
        throw IMException(this)
    }
    return this
}

val JoinRoomResponse.toMuteStatus: MuteStatus
    get() {
        return MuteStatus.valueOf(this.muteStatus)
    }

val GetRoomInfoResponse.toRoomInfo: RoomInfo
    get() {
        return RoomInfo(this)
    }
