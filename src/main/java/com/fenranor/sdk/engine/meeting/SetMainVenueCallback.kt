/*
 * Logs the set-main-venue result together with the task's uid and flag, then passes the MaxRet to
 * the task's callback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxRet

class SetMainVenueCallback(private val task: SetMainVenueTask) : MaxCallback {
    override fun callback(ret: MaxRet) {
        task.engine.printLog("setMainVenue uid: ${task.uid} isMainVenue: ${task.isMainVenue} code: ${ret.code} msg: ${ret.msg}")
        task.callback.invoke(ret)
    }
}
