/*
 * Lists the SDK's error codes with numeric ids and maps each one to a user-facing Chinese message.
 */
package com.welrinor.airsdk.air.state

enum class AirErrorCode(val id: Int) {
    ACCESS_DENIED(-1),
    PARSE_CODE_FAIL(1001),
    ALREADY_IN_ROOM(2003),
    ACCESS_SDK_FAIL(2004),
    NO_RECEIVER_IN_ROOM(2005),
    BROKEN_CONNECTION(2006),
    TIME_OUT(2007),
    UNKNOWN(-1000);

    companion object {
        /**
         * Matches on the constant, not its id, and UNKNOWN has no case of its own, so it falls to
         * the else branch.
         */
        fun getMsg(id: AirErrorCode): String {
            return when (id) {
                ACCESS_DENIED -> "拒绝访问"
                PARSE_CODE_FAIL -> "连接码解析失败"
                ALREADY_IN_ROOM -> "当前用户正在投屏.."
                ACCESS_SDK_FAIL -> "SDK 认证失败"
                NO_RECEIVER_IN_ROOM -> "找不到接收端"
                BROKEN_CONNECTION -> "网络错误"
                TIME_OUT -> "连接超时"
                else -> ""
            }
        }
    }
}
