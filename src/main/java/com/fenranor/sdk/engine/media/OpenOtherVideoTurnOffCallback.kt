/*
 * Logs the result of turning off one remote user's camera with that task's uid, then passes the
 * result to the task's callBack.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class OpenOtherVideoTurnOffCallback(private val task: OpenOtherVideoTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        LogHelper.log("MediaEngine", "turnOffRemoteCamera uid: ${task.uid}  ret: ${ret.code} msg: ${ret.msg}")
        task.callBack(ret)
    }
}
