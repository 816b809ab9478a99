/*
 * Calls the room's leave when run, without the role check DismissMeetingTask makes, and reports
 * through LeaveMeetingCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

internal class LeaveMeetingTask(val engine: MeetingEngine, val callback: (MaxRet) -> Unit) : Callable<Unit> {

    override fun call() {
        execute()
    }

    private fun execute() {
        engine.mMaxRoom.leave(LeaveMeetingCallback(this))
    }
}
