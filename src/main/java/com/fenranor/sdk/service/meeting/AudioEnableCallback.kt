/*
 * Applies a local microphone toggle once the media engine answers: only on success does the member
 * matching meetingInfo.meetingUID get the requested flag, and meetingInfo is told of the change.
 */
package com.fenranor.sdk.service.meeting

internal class AudioEnableCallback(
    private val handler: AudioEnableHandler,
    private val audioEnabled: Boolean
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        handler.service.printLog("update local audio enable: $audioEnabled result: $result")
        if (result) {
            handler.service.findMember(handler.service.meetingInfo.meetingUID)?.apply {
                isAudioEnable = audioEnabled
                handler.service.meetingInfo.hasMemberAudioChange(this)
                // If that member was the active audio user, the active audio uid is reset to
                // empty.
                if (handler.service.meetingInfo.activeAudioUserUid == uid) {
                    handler.service.meetingInfo.activeAudioUserUid = ""
                }
            }
        }
    }
}
