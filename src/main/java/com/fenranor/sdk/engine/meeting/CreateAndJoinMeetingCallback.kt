/*
 * Handles the room's reply to a create-and-join request started by CreateAndJoinMeetingTask,
 * reading that task's engine, mute flags and result callback. On code 0 it fetches the room info
 * and tells the engine the meeting has been entered; on any other code it only logs a warning. It
 * then swaps two known error codes for localized strings and always reports one MaxMEResult to the
 * task's callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxRoomInfo
import com.fenranor.sdk.R
import com.fenranor.sdk.constants.MAXME_NETWORK_ERROR
import com.fenranor.sdk.constants.MAXME_UNAUTH_SDK
import com.fenranor.sdk.engine.MaxMEResult

internal class CreateAndJoinMeetingCallback(private val task: CreateAndJoinMeetingTask) : MaxCallback {

    override fun callback(ret: MaxRet) {
        task.engine.printLog("createAndJoinMeeting result code: ${ret.code} msg: ${ret.msg} extra size: ${ret.extras.size}")
        // Stays null unless the code is 0, so failed results carry no room info.
        var roomInfo: MaxRoomInfo? = null
        if (ret.code == 0) {
            roomInfo = task.engine.mMaxRoom.getRoomInfo()
            task.engine.onInMeeting(roomInfo, task.muteVideoWithPermission, task.muteAudioWithPermission)
        } else {
            task.engine.printLogW("create & join meeting fail code: ${ret.code} msg: ${ret.msg}")
        }
        val msg = when (ret.code) {
            MAXME_NETWORK_ERROR -> {
                task.engine.context.getString(R.string.ml_network_fail)
            }
            MAXME_UNAUTH_SDK -> {
                task.engine.context.getString(R.string.ml_user_login_other_device)
            }
            else -> {
                ret.msg
            }
        }
        task.callback.invoke(MaxMEResult(ret.code, roomInfo, msg, ret.extras))
    }
}
