/*
 * Sends the open or close request to the media engine, with a callback that records the outcome in
 * config.cameraOpen. It then queues CameraStateApplier on the service thread.
 */
package com.fenranor.sdk.service.meeting

/**
 * 本地视频更新处理类
 * 用于根据摄像头开关状态更新本地视频状态（开启/关闭）
 * 确保本地视频状态与 SDK 内部状态同步
 *
 * @property service 会议服务实例
 */
internal class LocalVideoUpdater(
    val service: MeetingService,
) : (Boolean) -> Unit {
    override fun invoke(cameraEnabled: Boolean) {
        service.printLog("update local video $cameraEnabled after 600L")
        if (cameraEnabled) {
            service.mMediaEngine.openLocalVideo(cameraEnabled, OpenCameraCallback(this))
        } else {
            service.mMediaEngine.openLocalVideo(cameraEnabled, CloseCameraCallback(this))
        }
        // The member flag is queued at once, without waiting for the engine's result.
        service.runOnServiceThread(CameraStateApplier(this, cameraEnabled))
    }
}
