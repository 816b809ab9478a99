/*
 * Turns one remote user's camera on or off depending on open. The result reaches callBack later
 * through the turn-on or turn-off callback class.
 */
package com.fenranor.sdk.engine.media

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class OpenOtherVideoTask(
    val engine: MediaEngine,
    val open: Boolean,
    val uid: String,
    val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        if (open) {
            engine.mMaxRoom.turnOnRemoteCamera(uid, OpenOtherVideoTurnOnCallback(this))
        } else {
            engine.mMaxRoom.turnOffRemoteCamera(uid, OpenOtherVideoTurnOffCallback(this))
        }
    }
}
