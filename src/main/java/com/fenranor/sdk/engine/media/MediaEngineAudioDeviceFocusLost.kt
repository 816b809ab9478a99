/*
 * An event that passes a lost-audio-focus flag, unchanged, to an audio observer.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAudioDeviceFocusLost(private val value: Boolean) : (IMediaEngine.IAudioObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioDeviceFocusLost(value)
    }
}
