/*
 * Logs the room's reply to a leave request and hands the raw MaxRet to the owning task's callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class LeaveMeetingCallback(private val task: LeaveMeetingTask) : MaxCallback {

    override fun callback(ret: MaxRet) {
        task.engine.printLog("leaveMeeting ret: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
