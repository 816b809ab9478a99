/*
 * Callable queued on the service thread that asks MaxRoom to start cloud recording and reports
 * through StartCloudRecordCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

class StartCloudRecordTask(val engine: MeetingEngine, val callback: (rsp: MaxRet) -> Unit) : Callable<Unit> {
    override fun call() {
        doCall()
    }

    private fun doCall() {
        engine.mMaxRoom.startCloudRecord(StartCloudRecordCallback(this))
    }
}
