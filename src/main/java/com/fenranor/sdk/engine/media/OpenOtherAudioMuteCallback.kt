/*
 * Logs the result of muting one remote user's microphone with that task's uid, then passes the
 * result to the task's callBack.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class OpenOtherAudioMuteCallback(private val task: OpenOtherAudioTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        LogHelper.log("MediaEngine", "mute other audio uid: ${task.uid}  ret: ${ret.code} msg: ${ret.msg}")
        task.callBack(ret)
    }
}
