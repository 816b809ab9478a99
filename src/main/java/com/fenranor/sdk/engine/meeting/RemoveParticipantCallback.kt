/*
 * MaxCallback for a kickUser request: it logs the task's uid and notAllowJoin together with the
 * result code and message, then forwards the MaxRet to the task's callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class RemoveParticipantCallback(val task: RemoveParticipantTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("removeParticipant uid: ${task.uid} notAllowJoin: ${task.notAllowJoin} ret: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
