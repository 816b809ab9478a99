/*
 * An event reporting that fromUuid turned on every speaker except those in excludeUuids. It passes
 * true, where MediaEngineAudioSpeakerMuteAll passes false.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAudioSpeakerUnmuteAll(private val excludeUuids: Array<String>,
                                 private val fromUuid: String) :
        (IMediaEngine.IAudioObserver) -> Unit {

    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioSpeakerAllOpen(excludeUuids, fromUuid, true)
    }
}
