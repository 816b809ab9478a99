/*
 * Logs whether the microphone unmute request was accepted, along with the room's result code and
 * message, then passes the result to the task's callBack.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class ReplyUnMuteMicRequestCallback(private val task: ReplyUnMuteMicRequestTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        LogHelper.log(
            "MediaEngine",
            "replyUnMuteMicRequest accept: ${task.accept} ret: ${ret.code} msg: ${ret.msg}"
        )
        task.callBack(ret)
    }
}
