/*
 * Mutes or unmutes one remote user's microphone depending on open. The room call is given a
 * callback object, and the result reaches callBack later through the mute or unmute callback
 * class.
 */
package com.fenranor.sdk.engine.media

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class OpenOtherAudioTask(
    val engine: MediaEngine,
    val open: Boolean,
    val uid: String,
    val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        if (open) {
            engine.mMaxRoom.unmuteRemoteMic(uid, OpenOtherAudioUnmuteCallback(this))
        } else {
            engine.mMaxRoom.muteRemoteMic(uid, OpenOtherAudioMuteCallback(this))
        }
    }
}
