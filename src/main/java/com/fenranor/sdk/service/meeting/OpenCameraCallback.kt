/*
 * Logs the open result and stores it in meetingInfo.config.cameraOpen, so a failed open leaves the
 * flag false.
 */
package com.fenranor.sdk.service.meeting

internal class OpenCameraCallback(
    private val handler: LocalVideoUpdater
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        handler.service.printLog("open local video result: $result")
        handler.service.meetingInfo.config.cameraOpen = result
    }
}
