/*
 * MaxCallback for muteSpeaker: it logs the task's uid with the result code and message, then
 * forwards the MaxRet to the task's callBack.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class OpenOtherSpeakerMuteCallback(val task: OpenOtherSpeakerTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("muteSpeaker uid: ${task.uid}  ret: ${ret.code} msg: ${ret.msg}")
        task.callBack.invoke(ret)
    }
}
