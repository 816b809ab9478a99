/*
 * Sends an accept or decline answer to a camera turn-on request. The result arrives later through
 * ReplyTurnOnCameraRequestCallback.
 */
package com.fenranor.sdk.engine.media

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class ReplyTurnOnCameraRequestTask(
    val engine: MediaEngine,
    val accept: Boolean,
    val callback: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        engine.mMaxRoom.replyTurnOnCameraRequest(accept, ReplyTurnOnCameraRequestCallback(this))
    }
}
