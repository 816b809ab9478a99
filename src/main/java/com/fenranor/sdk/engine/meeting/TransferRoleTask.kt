/*
 * Callable run on the service thread that asks MaxRoom to transfer the role to uid and reports
 * through TransferRoleCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

class TransferRoleTask(val engine: MeetingEngine, val uid: String, val callback: (rsp: MaxRet) -> Unit) : Callable<Unit> {

    override fun call() {
        doCall()
    }

    private fun doCall() {
        engine.mMaxRoom.transferRole(this.uid, TransferRoleCallback(this))
    }
}
