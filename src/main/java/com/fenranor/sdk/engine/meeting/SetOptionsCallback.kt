/*
 * Logs the options request and its result, then hands the MaxRet unchanged to the caller's
 * callback held by the task.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

class SetOptionsCallback(private val task: SetOptionsTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("setOptions ${task.options} code: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
