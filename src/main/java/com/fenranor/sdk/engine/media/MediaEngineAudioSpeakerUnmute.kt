/*
 * An event reporting that fromUuid/fromNickname turned on uuid's speaker. It is the true
 * counterpart of MediaEngineAudioSpeakerMute.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAudioSpeakerUnmute(val uuid: String,
                              val fromUuid: String,
                              val fromNickname: String) :
        (IMediaEngine.IAudioObserver) -> Unit {

    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioSpeakerOpen(uuid, fromUuid, fromNickname, true)
    }
}
