package com.fenranor.maxme.observer

import com.fenranor.maxme.model.MaxCameraStateReason
import com.fenranor.maxme.model.MaxNetworkDirection
import com.fenranor.maxme.model.MaxNetworkQuality

/**
 * Callbacks keyed by renderId or activeId describe on-screen windows. Callbacks keyed by uuid
 * describe one member's stream, and passing your own uuid refers to the local picture.
 * onCapturerFirstFrameArrived also signals the end of capture: a width of 0 or less means pushing
 * has stopped, so check the width before using it as a size. onActiveVideoFrameSize also fires
 * when the camera switches between landscape and portrait, so width and height can swap.
 * onVideoStatusChanged passes its state as a raw Int whose values are defined in MaxRendererState.
 */
interface MaxVideoObserver {
    /**
     * 视频停止订阅（黑屏）/开启订阅（显示图像）
     * @param activeId 窗口编号
     * @param uuid uuid
     * @param enabled true显示图像
     */
    fun onActiveVideoEnabled(activeId: Int, uuid: String, enabled: Boolean)
    /**
     * 当前上屏与会者的视频首帧回调
     * @param renderId 窗口编号
     */
    fun onActiveVideoFirstFrameReady(renderId: Int)
    /**
     * 当前上屏与会者的视频尺寸变化的回调，注意该回调包含摄像头横竖切换时触发
     * @param renderId 窗口编号
     * @param newWidth 宽度
     * @param newHeight 高度
     */
    fun onActiveVideoFrameSize(renderId: Int, newWidth: Int, newHeight: Int)
    /**
     * 上屏用户变化时触发，比如与会者切画面
     * @param renderId 窗口编号
     * @param uuid uuid
     */
    fun onActiveVideoSource(renderId: Int, uuid: String)
    /**
     * 当前上屏与会者的视频质量改变触发的回调
     * @param renderId 窗口编号
     * @param status WARNING质量差，NORMAL正常，BROKEN极差
     * @param reason STANDBY接收网络差
     */
    fun onActiveVideoQuality(renderId: Int, status: MaxNetworkQuality, reason: MaxNetworkDirection)
    /**
     * 本地采集画面首帧回调，也用来做结束采集回调
     * @param width 宽度，小于等于0的时候表示结束推流
     * @param height 高度
     */
    fun onCapturerFirstFrameArrived(width: Int, height: Int)

    /**requestTurnOnVideo返回
     */
    fun onRequestTurnOnVideo(operationTime: Long,fromUuid:String, fromUserId:String, fromNickname:String, autoAccept:Boolean)
    /**
     * rejectTurnOnVideo返回
     */
    fun onRejectTurnOnVideo(operationTime: Long,fromUuid:String)
    /**
     * muteVideoShow返回
     */
    fun onVideoMuted(operatorUuid: String, operatorUserId: String, operatorNickname: String, uuid: String, reason: MaxCameraStateReason)
    /**
     * unmuteVideoShow返回
     */
    fun onVideoUnmuted(operatorUuid: String, operatorUserId: String, operatorNickname: String, uuid: String, reason: MaxCameraStateReason)
    /**
     * 订阅用户画面变化时触发
     * @param newUser uuid
     * @param oldUser 原来的uuid
     */
    fun onVideoUserChanged(newUser: String, oldUser: String, viewId: Int) {}
    /**
     * 视频状态
     * @param user uuid
     * @param viewId 窗口id
     * @param state MaxRendererState.kt
     */
    fun onVideoStatusChanged(user: String, viewId: Int, state: Int) {}
    /**
     * UUID
     * @param uuid 对象uuid,如果自己订阅自己传自己
     * @param status 流状态, PERFECT,TYPICAL,STANDBY
     */
    fun onVideoQuality(uuid: String, status: MaxNetworkQuality, reason: MaxNetworkDirection)
    /**
     * 视频的网络质量等级，摄像头推流质量
     */
    fun onVideoNetStatus(status: MaxNetworkQuality, reason: MaxNetworkDirection)
    /**
     * 播放画面的首帧回调，如果用自己org的uuid调用，就是本地画面的首帧
     * @param uuid 对象uuid
     */
    fun onVideoFirstFrameReady(uuid: String)
    fun onVideoFirstFrameReady(uuid: String, streamIndex: Int) {}
    /**
     * 视频画面尺寸变化的回调，如果用自己org的uuid调用，就是本地画面的
     * @param uuid 对象uuid
     * @param newWidth 宽度
     * @param newHeight 高度
     */
    fun onVideoFrameSize(uuid: String, newWidth: Int, newHeight: Int)
}
