/*
 * Declares what a member-list fragment view must provide: its context, setters for the caller's
 * role, the meeting details and the member list, and removal of one member from that list.
 */
package com.fenranor.sdk.ui.memberlist

import android.content.Context
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.ui.IView
import java.util.ArrayList

interface IMemberListFragmentView : IView {
    /**
     * 获取当前的Fragment 上下文
     */
    fun getFragmentContext(): Context

    /**
     * 设置父容器用户角色
     */
    fun setRoleType(roleType: Int)

    /**
     * 设置当前会议详情
     */
    fun setMeetingInfo(meetingInfo: MeetingInfo)

    /**
     * 设置与会人员列表
     */
    fun setMemberListDataSource(mMeetingMemberList: ArrayList<MeetingMember>)

    /**
     * 删除列表中的用户信息
     */
    fun removeDataSource(removeMeetingMember: MeetingMember)


}
