package com.fenranor.maxme.observer

import com.fenranor.maxme.model.MaxContentState
import com.fenranor.maxme.model.MaxNetworkDirection

/**
 * activeId ties the first-frame, size and suspend events to one share. A suspend event with false
 * puts that same share back to normal status.
 */
interface MaxContentObserver {
    // 共享状态
    fun onContentState(state: MaxContentState)
    // 共享网络状态
    fun onContentNetwork(type: MaxNetworkDirection)
    /**
     * 共享画面准备完成
     * @param activeId 共享id
     */
    fun onContentFirstFrameRender(activeId: Int)
    /**
     * 共享画面尺寸变化
     * @param activeId 共享id
     * @param newWidth 宽度
     * @param newHeight 高度
     */
    fun onContentFrameSize(activeId: Int, newWidth: Int, newHeight: Int)
    /**
     * content shared content stop
     *
     * @param activeId 共享id
     * @param suspend  true: share content suspended
     *                 false: normal status
     */
    fun onContentShareSuspend(activeId: Int, suspend: Boolean)
}
