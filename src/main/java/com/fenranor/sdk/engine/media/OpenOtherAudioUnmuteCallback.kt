/*
 * Logs the result of unmuting one remote user's microphone with that task's uid, then passes the
 * result to the task's callBack.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class OpenOtherAudioUnmuteCallback(private val task: OpenOtherAudioTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        LogHelper.log("MediaEngine", "unmute other audio uid: ${task.uid}  ret: ${ret.code} msg: ${ret.msg}")
        task.callBack(ret)
    }
}
