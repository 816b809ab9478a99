/*
 * Reacts to camera-open events: only a successful open while selfConfig.isFirstOpenCamera is true
 * starts a query for the camera in use, and CameraInfoCallback handles the answer asynchronously.
 */
package com.fenranor.sdk.service.meeting

import com.fenranor.sdk.component.MLComponentCenter

/**
 *
 * 摄像头打开成功事件处理类
 * 当摄像头打开成功且是首次打开时：
 * - 获取当前摄像头信息
 * - 如果当前摄像头索引不是 1，切换到索引为 1 的摄像头
 * - 标记为非首次打开
 *
 * @property service 会议服务实例
 */
internal class CameraOpenSuccessHandler(
    val service: MeetingService
) : (Boolean) -> Unit {
    override fun invoke(cameraOpenSuccess: Boolean) {
        service.printLog("cameraOpenSuccessObservable: cameraOpenSuccess: $cameraOpenSuccess isFirstOpenCamera: ${service.selfConfig.isFirstOpenCamera}")
        if (cameraOpenSuccess && service.selfConfig.isFirstOpenCamera) {
            service.mMediaEngine.getUsingCameraInfo(CameraInfoCallback(this))
            // The flag is cleared through MLComponentCenter.meeting right after the query is
            // issued, without waiting for its answer.
            MLComponentCenter.meeting?.selfConfig?.isFirstOpenCamera = false
        }
    }
}
