/*
 * Handles the room's reply to a join request sent by JoinMeetingTask. Code 0 fetches the room info
 * and passes it, with the task's mute flags, to the engine's onInMeeting; other codes are logged
 * as warnings and leave the room info null. Five known codes get localized messages, any other
 * code keeps the server text, and the task's callback receives one MaxMEResult per reply.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxRoomInfo
import com.fenranor.sdk.R
import com.fenranor.sdk.constants.JOIN_PASSWORD_ERROR
import com.fenranor.sdk.constants.JOIN_PASSWORD_LIMIT
import com.fenranor.sdk.constants.MAXME_MEETING_LOCK
import com.fenranor.sdk.constants.MAXME_NETWORK_ERROR
import com.fenranor.sdk.constants.MAXME_UNAUTH_SDK
import com.fenranor.sdk.engine.MaxMEResult

internal class JoinMeetingCallback(private val task: JoinMeetingTask) : MaxCallback {

    override fun callback(ret: MaxRet) {
        task.engine.printLog("joinMeeting joinConferenceWithResult code: ${ret.code} msg: ${ret.msg}")
        var roomInfo: MaxRoomInfo? = null
        if (ret.code == 0) {
            roomInfo = task.engine.mMaxRoom.getRoomInfo()
            task.engine.onInMeeting(roomInfo, task.muteVideoWithPermission, task.muteAudioWithPermission)
        } else {
            task.engine.printLogW("joinMeeting failed ret: ${ret.code} msg: ${ret.msg}")
        }
        // Besides the network and auth codes, locked meetings and the two password results get
        // their own strings; for example MAXME_MEETING_LOCK yields the locked-meeting text instead
        // of ret.msg.
        val msg = when (ret.code) {
            MAXME_NETWORK_ERROR -> {
                task.engine.context.getString(R.string.ml_network_fail)
            }
            MAXME_UNAUTH_SDK -> {
                task.engine.context.getString(R.string.ml_user_login_other_device)
            }
            MAXME_MEETING_LOCK -> {
                task.engine.context.getString(R.string.ml_toast_meeting_is_locked)
            }
            JOIN_PASSWORD_ERROR -> {
                task.engine.context.getString(R.string.ml_password_join_error)
            }
            JOIN_PASSWORD_LIMIT -> {
                task.engine.context.getString(R.string.ml_password_join_limit)
            }
            else -> {
                ret.msg
            }
        }
        task.callback.invoke(MaxMEResult(ret.code, roomInfo, msg, ret.extras))
    }
}
