/*
 * Logs whether the camera turn-on request was accepted, along with the room's result code and
 * message, then passes the result to the task's callback.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class ReplyTurnOnCameraRequestCallback(private val task: ReplyTurnOnCameraRequestTask) :
    MaxCallback {
    override fun callback(ret: MaxRet) {
        LogHelper.log(
            "MediaEngine",
            "replyTurnOnCameraRequest accept: ${task.accept} ret: ${ret.code} msg: ${ret.msg}"
        )
        task.callback(ret)
    }
}
