/*
 * Sends an accept or decline answer to a microphone unmute request. The result arrives later
 * through ReplyUnMuteMicRequestCallback.
 */
package com.fenranor.sdk.engine.media

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class ReplyUnMuteMicRequestTask(
    val engine: MediaEngine,
    val accept: Boolean,
    val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        engine.mMaxRoom.replyUnmuteMicRequest(accept, ReplyUnMuteMicRequestCallback(this))
    }
}
