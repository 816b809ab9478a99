/*
 * Hands one user's volume, keyed by uid, to an audio observer's onUserVolume each time it is
 * invoked.
 */
package com.fenranor.sdk.engine.media

internal class SpeakerVolumeObserver(
    private val uid: String,
    private val volume: Int
) : Function1<IMediaEngine.IAudioObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onUserVolume(uid, volume)
    }
}
