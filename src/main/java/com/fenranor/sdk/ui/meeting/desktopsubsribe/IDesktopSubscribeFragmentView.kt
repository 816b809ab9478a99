/*
 * Defines what the desktop-share screen must offer: showing the publisher name, the paused and
 * loading states, the landscape lock, toolbar visibility, and taking a DesktopSubscribePresenter
 * to set up the surface.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe

import com.fenranor.sdk.ui.IView
import com.fenranor.sdk.ui.meeting.desktopsubsribe.item.DesktopSubscribePresenter

interface IDesktopSubscribeFragmentView: IView {
    /**
     * 设置画面的唯一标识，发布者的名字
     */
    fun updatePublisherName(nickname: String)

    /**
     * 显示暂停的样式
     */
    fun showPauseView()

    /**
     * 显示加载中
     */
    fun showLoadingView(show: Boolean)

    /**
     * 横屏锁定
     */
    fun setLandOrientationLock(isLand: Boolean)

    /**
     * 展示/隐藏操作组件
     */
    fun onToolbarShow(show: Boolean)

    fun configureSurfaceView(desktopSubscribePresenter: DesktopSubscribePresenter)
}
