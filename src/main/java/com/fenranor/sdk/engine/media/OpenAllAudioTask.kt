package com.fenranor.sdk.engine.media

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class OpenAllAudioTask(
    val engine: MediaEngine,
    val isOpen: Boolean,
    val joinWithMuted: Boolean,
    val unmuteSelfEnabled: Boolean,
    val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        // Opening unmutes everyone; closing passes both flags straight to muteAll. The result
        // arrives later through OpenAllAudioCallback.
        if (isOpen) {
            engine.mMaxRoom.unmuteAll(OpenAllAudioCallback(this))
        } else {
            engine.mMaxRoom.muteAll(joinWithMuted, unmuteSelfEnabled, OpenAllAudioCallback(this))
        }
    }
}
