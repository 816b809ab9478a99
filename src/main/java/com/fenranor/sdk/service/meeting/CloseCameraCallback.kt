/*
 * Logs the close result and sets meetingInfo.config.cameraOpen to false whether or not the close
 * succeeded.
 */
package com.fenranor.sdk.service.meeting

internal class CloseCameraCallback(
    private val handler: LocalVideoUpdater
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        handler.service.printLog("close local video result: $result")
        handler.service.meetingInfo.config.cameraOpen = false
    }
}
