/*
 * Logs the stop-recording result code and message, then forwards the MaxRet to the callback held
 * by the task.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

class StopCloudRecordCallback(private val task: StopCloudRecordTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("stopCloudRecord ret: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
