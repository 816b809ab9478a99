/*
 * Callable run on the service thread that asks MaxRoom to set or clear uid as main venue and
 * answers through SetMainVenueCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

class SetMainVenueTask(val engine: MeetingEngine, val uid: String, val isMainVenue: Boolean, val callback: (rsp: MaxRet) -> Unit) : Callable<Unit> {
    override fun call() {
        doCall()
    }

    private fun doCall() {
        engine.mMaxRoom.setMainVenue(this.uid, this.isMainVenue, SetMainVenueCallback(this))
    }
}
