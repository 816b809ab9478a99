/*
 * Callable run on the service thread that sends the options map to MaxRoom and reports the result
 * through SetOptionsCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

class SetOptionsTask(val engine: MeetingEngine, val options: Map<String, Int>, val callback: (rsp: MaxRet) -> Unit) : Callable<Unit> {
    override fun call() {
        doCall()
    }

    private fun doCall() {
        engine.mMaxRoom.setOptions(this.options, SetOptionsCallback(this))
    }
}
