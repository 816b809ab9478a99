/*
 * Logs the requested pattern name with the result code and message, then forwards the MaxRet to
 * the task's callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

class SwitchMeetingStateCallback(private val task: SwitchMeetingStateTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("switchMeetingState state >>> ${task.state.name} ret = ${ret.code} message= ${ret.msg}")
        task.callback.invoke(ret)
    }
}
