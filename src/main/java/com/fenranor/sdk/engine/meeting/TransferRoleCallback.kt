/*
 * Logs the transfer result with the target uid, then forwards the MaxRet to the callback held by
 * the task.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

class TransferRoleCallback(private val task: TransferRoleTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("transferRole uid: ${task.uid} code: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
