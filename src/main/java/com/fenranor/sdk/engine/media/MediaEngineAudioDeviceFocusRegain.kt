/*
 * A singleton event that tells an audio observer that focus on the audio device was regained.
 */
package com.fenranor.sdk.engine.media

internal object MediaEngineAudioDeviceFocusRegain : (IMediaEngine.IAudioObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioDeviceFocusRegain()
    }
}
