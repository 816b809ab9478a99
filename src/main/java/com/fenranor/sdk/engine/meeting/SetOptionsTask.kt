package com.fenranor.sdk.engine.meeting

import java.util.concurrent.Callable

class SetOptionsTask(val engine: MeetingEngine, val options: Map<String, Any>, val callback: (rsp: Any) -> Unit) : Callable<Unit> {
    override fun call() {
        doCall()
    }

    private fun doCall() {
        // The options map is handed over as is, with no validation here.
        engine.mMaxRoom.setOptions(this.options, SetOptionsCallback(this))
    }
}
