package com.fenranor.sdk.model.user

/**
 * Each assignment to SelfConfig.leaveType is published, repeats included.
 */
enum class LeaveType {
    /** 踢出 */
    TYPE_KICK_OUT,
    /** 断开 */
    TYPE_DISCONNECT,
    /** 离开 */
    TYPE_LEAVE_NORMAL,
    /** 后台 */
    TYPE_BACK,
    /** 无 */
    NONE
}
