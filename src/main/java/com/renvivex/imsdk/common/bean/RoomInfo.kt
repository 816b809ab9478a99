/*
 * Builds a JsonBean of room details by reading each field from a native GetRoomInfoResponse once,
 * in init, so later changes to the response are not reflected here.
 */
package com.renvivex.imsdk.common.bean

import com.renvivex.library.mc.common.json.JsonBean
import com.renvivex.rtmq.im.jni.GetRoomInfoResponse

class RoomInfo(response: GetRoomInfoResponse) : JsonBean() {

    /**
     * Fields are vars so callers may change them after construction; nothing in this class writes
     * them again.
     */
    var name: String?

    var createTime: Int

    var creatorAppid: String?

    var creatorUid: String?

    var creatorPlatform: Int

    var maxSize: Int

    var hasPassword: Boolean

    var remark: String?

    init {
        name = response.name

        createTime = response.createTime

        creatorAppid = response.creatorAppid

        creatorUid = response.creatorUid

        creatorPlatform = response.creatorPlatfrom

        maxSize = response.maxSize

        hasPassword = response.hasPassword

        remark = response.remark
    }
}
