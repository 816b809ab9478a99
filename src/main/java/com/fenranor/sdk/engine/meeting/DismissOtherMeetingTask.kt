/*
 * Asks the room to dismiss the session with the stored id when run, reporting the result through
 * DismissOtherMeetingCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

internal class DismissOtherMeetingTask(val engine: MeetingEngine, val sessionId: String,
                                       val callback: (MaxRet) -> Unit
) : Callable<Unit> {

    override fun call() {
        execute()
    }

    private fun execute() {
        engine.mMaxRoom.dismissSession(sessionId, DismissOtherMeetingCallback(this))
    }
}
