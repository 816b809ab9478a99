/*
 * MaxCallback for a SetHostTask: it logs the task's uid and isSetHost with the result code and
 * message, then passes the MaxRet to the task's callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class SetHostCallback(val task: SetHostTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("setHost uid: ${task.uid} isSetHost: ${task.isSetHost} code: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
