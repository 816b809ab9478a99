/*
 * Joins an existing meeting by number when run as a Callable. It locks the camera orientation,
 * fills a new MaxJoinOption with the mute flags, meeting number, ticket and password, and calls
 * the room's join with a JoinMeetingCallback that reads this task's fields.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.model.MaxJoinOption
import com.fenranor.sdk.engine.MaxMEResult
import java.util.concurrent.Callable

internal class JoinMeetingTask(val engine: MeetingEngine, val muteVideoWithPermission: Boolean,
                               val muteAudioWithPermission: Boolean, val meetingNum: String,
                               val ticket: String,
                               val password: String,
                               val callback: (MaxMEResult) -> Unit
) : Callable<Unit> {

    override fun call() {
        execute()
    }

    private fun execute() {
        val device = MaxApiEngine.device()
        device.lockCameraOrientation(true)
        val option = MaxJoinOption()
        option.muteVideo = muteVideoWithPermission
        option.muteAudio = muteAudioWithPermission
        option.no = meetingNum
        option.ticket = ticket
        option.password = password
        // Only the mute flags and meeting number are logged; the ticket and password stay out of
        // the log.
        engine.printLog("joinMeeting muteVideo: ${option.muteVideo}, muteAudio: ${option.muteAudio}, meetingNum: ${option.no}")
        engine.mMaxRoom.join(option, JoinMeetingCallback(this))
    }
}
