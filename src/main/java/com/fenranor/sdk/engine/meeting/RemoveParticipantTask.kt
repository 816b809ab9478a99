/*
 * Callable that calls kickUser on the engine's mMaxRoom for uid and routes the result through
 * RemoveParticipantCallback to callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class RemoveParticipantTask(
    val engine: MeetingEngine,
    val uid: String,
    val notAllowJoin: Boolean,
    val callback: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        // kickUser receives the inverse of notAllowJoin, so notAllowJoin = true passes false.
        engine.mMaxRoom.kickUser(uid, !notAllowJoin, RemoveParticipantCallback(this))
    }
}
