package com.fenranor.sdk.ui.menu.bottom

import android.content.Context
import com.fenranor.sdk.ui.IView

/**
 * BottomMenuView 视图接口
 */
interface IBottomMenuView : IView {
    /** 上下文对象 */
    val viewContext: Context

    /**
     * 设置会议人数
     */
    fun setMemberNumber(size: Int)

    /**
     * 响应 ToolBar 显示状态变化
     */
    fun onToolbarShow(show: Boolean)

    /**
     * 更新隐藏倒计时
     */
    fun updateHideTimer()

    /**
     * 更新屏幕共享按钮状态
     */
    fun updateShareButton(sharing: Boolean, hasPermission: Boolean)

    /**
     * 设置本地视频状态
     */
    fun setLocalVideoState(open: Boolean, isAutoOpen: Boolean)

    /**
     * 设置本地音频状态
     */
    fun setLocalAudioState(open: Boolean, isAutoOpen: Boolean)
}
