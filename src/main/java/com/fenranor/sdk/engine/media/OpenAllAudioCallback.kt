/*
 * Receives the result of the room-wide mute or unmute request, logs its code and message, then
 * passes it to the task's callBack.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class OpenAllAudioCallback(private val task: OpenAllAudioTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        LogHelper.log("MediaEngine", "openAllAudio ret code: ${ret.code} msg: ${ret.msg}")
        task.callBack(ret)
    }
}
