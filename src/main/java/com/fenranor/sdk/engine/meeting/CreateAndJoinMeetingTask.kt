/*
 * Builds the options for creating a new meeting and starts the room's create call when run as a
 * Callable. It locks the camera orientation first, then copies the mute flags and topic into a
 * fresh MaxJoinOption. The outcome is handled by CreateAndJoinMeetingCallback, which reads this
 * task's public fields.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.model.MaxJoinOption
import com.fenranor.sdk.engine.MaxMEResult
import java.util.concurrent.Callable

internal class CreateAndJoinMeetingTask(val engine: MeetingEngine, val muteAudioWithPermission: Boolean,
                                        val muteVideoWithPermission: Boolean, val topic: String,
                                        val callback: (MaxMEResult) -> Unit
) : Callable<Unit> {

    override fun call() {
        execute()
    }

    private fun execute() {
        val device = MaxApiEngine.device()
        device.lockCameraOrientation(true)
        val option = MaxJoinOption()
        option.muteAudio = muteAudioWithPermission
        option.muteVideo = muteVideoWithPermission
        option.topic = topic
        engine.printLog("createAndJoinMeeting：muteAudio: ${option.muteAudio} muteVideo: ${option.muteVideo}")
        engine.mMaxRoom.create(option, CreateAndJoinMeetingCallback(this))
    }
}
