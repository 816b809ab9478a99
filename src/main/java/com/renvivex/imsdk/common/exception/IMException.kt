/*
 * An IOException carrying a numeric code: -99 when built from a reason text, otherwise the
 * response's own code and its toString as message, or -100 with message "NULL Response" when the
 * response is null.
 */
package com.renvivex.imsdk.common.exception

import com.renvivex.rtmq.base.jni.BaseResponse
import com.renvivex.rtmq.im.jni.BaseCmdRsp
import com.renvivex.rtmq.im.jni.RoomCmdRsp
import java.io.IOException

class IMException : IOException {

    val code: Int

    constructor(reason: String) : super(reason){
        code = -99
    }

    constructor(response: BaseResponse?) : super(response?.toString() ?: "NULL Response"){
        code = response?.code ?: -100
    }

    constructor(response: BaseCmdRsp?) : super(response?.toString() ?: "NULL Response"){
        code = response?.code ?: -100
    }

    constructor(response: RoomCmdRsp?) : super(response?.toString() ?: "NULL Response"){
        code = response?.code ?: -100
    }

}
