/*
 * Logs the start-recording result code and message, then forwards the MaxRet to the callback held
 * by the task.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

class StartCloudRecordCallback(private val task: StartCloudRecordTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("startCloudRecord ret: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
