/*
 * Declares what a meeting screen must provide beyond IView: reconnecting status, switching the
 * visible fragment, toasts, permission requests and release.
 */
package com.fenranor.sdk.ui.fragment

import com.fenranor.sdk.ui.IView

interface IMLView : IView {

    /**
     * The screen is given the reconnecting state as a flag, in the same way that
     * showMemberListFragment is given its show flag.
     */
    fun showReconnectingStatus(reconnecting: Boolean)

    /**
     * 显示成员列表 Fragment
     */
    fun showMemberListFragment(show: Boolean)

    /**
     * 显示视频 Fragment
     */
    fun showVideoFragment()

    /**
     * 显示白板 Fragment
     */
    fun showWhiteboardFragment()

    /**
     * 显示桌面发布Fragment
     */
    fun showDesktopSharePublishFragment()

    /**
     * 显示桌面订阅Fragment
     */
    fun showDesktopShareSubscribeFragment()

    /**
     * 显示Toast
     */
    fun showToast(toast: String)

    /**
     * 请求权限
     */
    fun requestPermission(permission: String)

    /**
     * 释放界面
     */
    fun release()
}
