/*
 * Callable that mutes or unmutes one speaker, given by uid, on the engine's mMaxRoom. When isOpen
 * is true it calls unmuteSpeaker, otherwise muteSpeaker, and it passes itself to the matching
 * callback so the result reaches callBack.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class OpenOtherSpeakerTask(
    val engine: MeetingEngine,
    val isOpen: Boolean,
    val uid: String,
    val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        if (isOpen) {
            engine.mMaxRoom.unmuteSpeaker(uid, OpenOtherSpeakerUnmuteCallback(this))
        } else {
            engine.mMaxRoom.muteSpeaker(uid, OpenOtherSpeakerMuteCallback(this))
        }
    }
}
