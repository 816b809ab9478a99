/*
 * Callable run on the service thread that looks up the pattern enum by its numeric value, asks
 * MaxRoom to update the room view status, and reports through SwitchMeetingStateCallback.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxMediaPattern

import java.util.concurrent.Callable

class SwitchMeetingStateTask(val engine: MeetingEngine, val state: MaxMediaPattern, val callback: (rsp: MaxRet) -> Unit) : Callable<Unit> {
    override fun call() {
        doCall()
    }

    private fun doCall() {
        engine.mMaxRoom.updateRoomViewStatus(MaxMediaPattern.getEnum(this.state.value), SwitchMeetingStateCallback(this))
    }
}
