/*
 * MaxCallback for unmuteAllSpeaker: it logs the result code and message through the task's engine,
 * then passes the MaxRet on to the task's callBack.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class OpenAllSpeakerUnmuteCallback(val task: OpenAllSpeakerTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("openAllSpeaker unmuteAllSpeaker ret code: ${ret.code} msg: ${ret.msg}")
        task.callBack.invoke(ret)
    }
}
