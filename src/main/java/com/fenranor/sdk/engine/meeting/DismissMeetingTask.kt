/*
 * Ends the current meeting for the local user by finding the member flagged as self in the
 * engine's meeting info, then choosing between dismissing the room and leaving it;
 * DismissMeetingCallback reports either result.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxRet
import com.fenranor.sdk.model.meeting.MeetingMember
import java.util.concurrent.Callable

internal class DismissMeetingTask(val engine: MeetingEngine, val callback: (MaxRet) -> Unit) : Callable<Unit> {

    override fun call() {
        execute()
    }

    private fun execute() {
        val meetingInfo = engine.mMeetingInfo
        // Stays null when there is no meeting info, no member list or no member marked as self,
        // and a null self always leads to leave.
        var selfInfo: MeetingMember? = null
        if (meetingInfo != null) {
            val memberList = meetingInfo.memberList
            if (memberList != null) {
                selfInfo = memberList.find { it.isSelf }
            }
        }
        // Role types HOST and ORGANIZER end the meeting for everyone; any other member only leaves.
        val selfIsHost = selfInfo != null && selfInfo.role?.type == IMeetingEngine.RoleType.HOST
        val selfIsOrganizer = selfInfo != null && selfInfo.role?.type == IMeetingEngine.RoleType.ORGANIZER
        if (selfIsHost || selfIsOrganizer) {
            engine.mMaxRoom.dismiss(DismissMeetingCallback(this))
        } else {
            engine.mMaxRoom.leave(DismissMeetingCallback(this))
        }
    }
}
