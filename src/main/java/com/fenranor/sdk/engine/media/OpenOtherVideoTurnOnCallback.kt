/*
 * Logs the result of turning on one remote user's camera with that task's uid, then passes the
 * result to the task's callBack.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

internal class OpenOtherVideoTurnOnCallback(private val task: OpenOtherVideoTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        LogHelper.log("MediaEngine", "turnOnRemoteCamera uid: ${task.uid}  ret: ${ret.code} msg: ${ret.msg}")
        task.callBack(ret)
    }
}
