/*
 * Envelope for server replies: code and message keep 0 and an empty string when the JSON omits
 * them, and data stays null.
 */
package com.evrebex.synevel.screensharesdk.common.net

class ResponseData<T> {
    var data: T? = null
    var code: Int = 0
    var message: String = ""

    override fun toString(): String {
        return "BaseResponse{" +
                "data=" + data +
                ", code=" + code +
                ", message='" + message + '\''.toString() +
                '}'.toString()
    }
}
