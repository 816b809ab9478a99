/*
 * Logs the room's reply to a dismiss-session request and forwards the unchanged MaxRet to the
 * owning task's callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class DismissOtherMeetingCallback(private val task: DismissOtherMeetingTask) : MaxCallback {

    override fun callback(ret: MaxRet) {
        task.engine.printLog("dismissOtherMeeting ret: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
