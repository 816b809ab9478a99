/*
 * Runs on the service thread and, depending on isSetHost, either appoints uid as host or removes
 * host from uid through MaxRoom, reporting back through SetHostCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

class SetHostTask(val engine: MeetingEngine, val uid: String, val isSetHost: Boolean, val callback: (rsp: MaxRet) -> Unit) : Callable<Unit> {
    override fun call() {
        doCall()
    }

    private fun doCall() {
        val maxCallback = SetHostCallback(this)
        if (isSetHost){
            engine.mMaxRoom.appointHost(this.uid, maxCallback)
        }else engine.mMaxRoom.removeHost(this.uid, maxCallback)
    }
}
