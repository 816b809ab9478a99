/*
 * Tells an audio observer that an unmute request was rejected, giving fromUuid.
 */
package com.fenranor.sdk.engine.media

internal class RejectedUnmuteMicObserver(
    private val fromUuid: String
) : Function1<IMediaEngine.IAudioObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioUnmuteReject(fromUuid)
    }
}
