/*
 * Callable whose isOpen flag picks the call on the engine's mMaxRoom: true calls unmuteAllSpeaker
 * and false calls muteAllSpeaker. The task passes itself to the matching callback class, which
 * reports the MaxRet to callBack.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class OpenAllSpeakerTask(
    val engine: MeetingEngine,
    val isOpen: Boolean,
    val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        if (isOpen) {
            engine.mMaxRoom.unmuteAllSpeaker(OpenAllSpeakerUnmuteCallback(this))
        } else {
            engine.mMaxRoom.muteAllSpeaker(OpenAllSpeakerMuteCallback(this))
        }
    }
}
