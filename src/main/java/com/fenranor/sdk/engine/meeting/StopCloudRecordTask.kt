/*
 * Callable queued on the service thread that asks MaxRoom to stop cloud recording and reports
 * through StopCloudRecordCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

class StopCloudRecordTask(val engine: MeetingEngine, val callback: (rsp: MaxRet) -> Unit) : Callable<Unit> {
    override fun call() {
        doCall()
    }

    private fun doCall() {
        engine.mMaxRoom.stopCloudRecord(StopCloudRecordCallback(this))
    }
}
