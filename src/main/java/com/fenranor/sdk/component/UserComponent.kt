/*
 * User-level component with no services of its own; it only creates meeting components, a new
 * instance on each call.
 */
package com.fenranor.sdk.component

import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.user.UserInfo
import com.fenranor.sdk.service.IService

class UserComponent(
    val userInfo: UserInfo
) : BaseComponent() {
    override val service: List<IService>
        get() = listOf()

    fun initMeetingComponent(meetingInfo: MeetingInfo): MeetingComponent {
        return MeetingComponent(meetingInfo)
    }
}
