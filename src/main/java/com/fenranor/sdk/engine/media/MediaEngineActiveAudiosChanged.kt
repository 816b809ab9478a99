/*
 * Holds an array of uuids for active audios and hands it unchanged to whatever audio observer it
 * is invoked with.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineActiveAudiosChanged(val uuids: Array<String>) : (IMediaEngine.IAudioObserver) -> Unit {

    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onActiveAudiosChanged(uuids)
    }
}
