/*
 * An event reporting that fromUuid/fromNickname turned off uuid's speaker, via onAudioSpeakerOpen
 * with false. MediaEngineAudioSpeakerUnmute sends true instead.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAudioSpeakerMute(val uuid: String,
                            val fromUuid: String,
                            val fromNickname: String) :
        (IMediaEngine.IAudioObserver) -> Unit {

    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioSpeakerOpen(uuid, fromUuid, fromNickname, false)
    }
}
