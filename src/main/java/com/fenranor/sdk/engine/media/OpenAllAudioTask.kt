package com.fenranor.sdk.engine.media

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class OpenAllAudioTask(
    val engine: MediaEngine,
    val joinWithMuted: Boolean,
    val unmuteSelfEnabled: Boolean,
    val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        // Passes both flags straight to muteAll; the result arrives later through
        // OpenAllAudioCallback.
        engine.mMaxRoom.muteAll(joinWithMuted, unmuteSelfEnabled, OpenAllAudioCallback(this))
    }
}
