/*
 * Hands a fixed volume value to one audio observer's onSelfVolume each time it is invoked.
 */
package com.fenranor.sdk.engine.media

internal class MicrophoneVolumeObserver(private val volume: Int) :
    Function1<IMediaEngine.IAudioObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onSelfVolume(volume)
    }
}
