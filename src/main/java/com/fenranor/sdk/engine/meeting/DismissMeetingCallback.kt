/*
 * Logs the room's reply to a dismiss or leave request and passes the raw MaxRet to the task's
 * callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class DismissMeetingCallback(private val task: DismissMeetingTask) : MaxCallback {

    override fun callback(ret: MaxRet) {
        task.engine.printLog("dismissMeeting code: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
