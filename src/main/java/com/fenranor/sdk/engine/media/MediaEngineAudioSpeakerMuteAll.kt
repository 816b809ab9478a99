/*
 * An event reporting that fromUuid turned off every speaker except those in excludeUuids, via
 * onAudioSpeakerAllOpen with false.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAudioSpeakerMuteAll(private val excludeUuids: Array<String>,
                               private val fromUuid: String) :
        (IMediaEngine.IAudioObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioSpeakerAllOpen(excludeUuids, fromUuid, false)
    }
}
