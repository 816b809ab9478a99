/*
 * Given the camera in use, asks the media engine to switch to camera index 1 unless it is already
 * there, and logs the switch result code.
 */
package com.fenranor.sdk.service.meeting

import com.fenranor.maxme.model.MaxCameraInfo

internal class CameraInfoCallback(
    private val handler: CameraOpenSuccessHandler
) : (MaxCameraInfo) -> Unit {
    override fun invoke(cameraInfo: MaxCameraInfo) {
        if (cameraInfo.index != 1) {
            handler.service.mMediaEngine.switchCamera(1) {
                handler.service.printLog("cameraOpenSuccessObservable switchCamera 1 result ${it.code}")
            }
        }
    }
}
