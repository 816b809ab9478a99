/*
 * Function object for media audio observers that reads a MuteAudioInfo and calls onAudioOpen with
 * its roomEndpointId, its fromId, the operator's userId and nickname, and false as the last
 * argument.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.model.meeting.MuteAudioInfo

internal class OnUnhandleMessageReceivedNotifier(private val muteAudioInfo: MuteAudioInfo) :
    (IMediaEngine.IAudioObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioOpen(
            muteAudioInfo.roomEndpointId,
            muteAudioInfo.fromId,
            muteAudioInfo.operator.userId,
            muteAudioInfo.operator.nickname,
            false
        )
    }
}
