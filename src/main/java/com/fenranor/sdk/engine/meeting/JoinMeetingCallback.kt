package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxRoomInfo
import com.fenranor.sdk.R
import com.fenranor.sdk.engine.MaxMEResult

internal class JoinMeetingCallback(private val task: JoinMeetingTask) : MaxCallback {

    /**
     * Runs once per result. roomInfo stays null and onInMeeting is skipped unless code is 0.
     */
    override fun callback(ret: MaxRet) {
        task.engine.printLog("joinMeeting joinConferenceWithResult code: ${ret.code} msg: ${ret.msg}")
        var roomInfo: MaxRoomInfo? = null
        if (ret.code == 0) {
            roomInfo = task.engine.mMaxRoom.getRoomInfo()
            // Engine state is updated before the caller's callback sees the result.
            task.engine.onInMeeting(roomInfo, task.muteVideoWithPermission, task.muteAudioWithPermission)
        } else {
            task.engine.printLogW("joinMeeting failed ret: ${ret.code} msg: ${ret.msg}")
        }
        // The first two mappings match create-and-join. The three 403111xxx codes are mapped only
        // here, and unmapped codes keep ret.msg.
        val msg = when (ret.code) {
            99997 -> {
                task.engine.context.getString(R.string.ml_network_fail)
            }
            4011000 -> {
                task.engine.context.getString(R.string.ml_user_login_other_device)
            }
            403111023 -> {
                task.engine.context.getString(R.string.ml_toast_meeting_is_locked)
            }
            403111044 -> {
                task.engine.context.getString(R.string.ml_password_join_error)
            }
            403111046 -> {
                task.engine.context.getString(R.string.ml_password_join_limit)
            }
            else -> {
                ret.msg
            }
        }
        task.callback.invoke(MaxMEResult(ret.code, roomInfo, msg, ret.extras))
    }
}
