/*
 * Queued by LocalVideoUpdater, it sets the camera flag on the member matching
 * meetingInfo.meetingUID and reports the video change; a missing member is skipped.
 */
package com.fenranor.sdk.service.meeting

internal class CameraStateApplier(
    private val handler: LocalVideoUpdater,
    private val cameraEnabled: Boolean
) : () -> Unit {
    override fun invoke() {
        handler.service.findMember(handler.service.meetingInfo.meetingUID)?.apply {
            isVideoEnable = cameraEnabled
            handler.service.meetingInfo.hasMemberVideoChange(this)
        }
    }
}
