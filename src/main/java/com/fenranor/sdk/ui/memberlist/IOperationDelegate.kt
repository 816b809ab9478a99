/*
 * Declares the callbacks the member list uses to act on a row: reorder the list, open a member's
 * operation panel, toggle the local camera or mic, switch another member's media, or make them
 * speaker.
 */
package com.fenranor.sdk.ui.memberlist

import com.fenranor.sdk.model.meeting.MeetingMember

interface IOperationDelegate {
    /**
     * 设置成功重新排序
     */
    fun resortMemberList()

    /**
     * 展示所有操作项
     */
    fun showAllOperationItem(removeMeetingMember: MeetingMember)

    /**
     * 切换本地摄像头
     */
    fun toggleLocalVideo()

    /**
     * 切换本地麦克风
     */
    fun toggleLocalAudio()

    /**
     * 开关视频
     */
    fun openOtherVideo(uid: String, open: Boolean)

    /**
     * 开关音频
     */
    fun openOtherAudio(uid: String, open: Boolean)

    /**
     * 移动到大窗口
     */
    fun operationSpeaker(meetingMember: MeetingMember)
}
