/*
 * MaxCallback for requestSpeaking: it logs the result code and message through the task's engine,
 * then passes the MaxRet to the task's callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class RequestSpeakingCallback(val task: RequestSpeakingTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("requestSpeaking ret: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
