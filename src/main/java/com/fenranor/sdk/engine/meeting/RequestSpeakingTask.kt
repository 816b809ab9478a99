/*
 * Callable that calls requestSpeaking on the engine's mMaxRoom and wraps itself in
 * RequestSpeakingCallback to deliver the result.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class RequestSpeakingTask(val engine: MeetingEngine, val callback: (MaxRet) -> Unit) :
    Callable<Unit> {
    override fun call() {
        engine.mMaxRoom.requestSpeaking(RequestSpeakingCallback(this))
    }
}
