package com.fenranor.sdk.ui.utils

import com.fenranor.sdk.ui.meeting.video.data.VideoViewType

/**
 * 摄像头画面触摸的句柄
 */
interface IClickHandler {
    /**
     * 单击是触发的事件
     */
    fun onSingleTap() {}

    /**
     * 双击事件
     * @param viewType [VideoViewType] 双击的是本地摄像头、共享屏幕、副流
     * @param uid 双击对象的id
     */
    fun onDoubleTap(viewType: VideoViewType, uid: String?) {}
}
