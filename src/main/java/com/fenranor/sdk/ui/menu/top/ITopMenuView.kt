package com.fenranor.sdk.ui.menu.top

import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.ui.IView

/**
 * TopMenuView 视图接口
 */
interface ITopMenuView : IView {
    /**
     * 响应 ToolBar 显示状态变化
     */
    fun showToolbar(show: Boolean)

    /**
     * 更新隐藏倒计时
     */
    fun updateHideTimer()

    /**
     * 设置会议号
     */
    fun setMeetingNumber(number: String)

    /**
     *更新主讲人名称
     */
    fun updatePublisherName(nickname: String)

    /**
     * 设置摄像头切换按钮状态
     */
    fun setSwitchCameraShow(show: Boolean)

    /**
     * 更新会议时长
     */
    fun updateMeetingInterval(time: String)

    /**
     * 主持角色更新回调
     */
    fun onRoleUpdate(role: IMeetingEngine.RoleInfo)

    /**
     * 显示退出会议弹框
     */
    fun showExitMeetingDialog(leaveMeeting: () -> Unit, dismissMeeting: () -> Unit)

    /**
     * 显示结束会议弹框
     */
    fun showDismissDialog(dismissMeeting: () -> Unit)
}
