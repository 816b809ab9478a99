/*
 * A singleton event that tells a video observer the active video's first frame has rendered, by
 * passing true.
 */
package com.fenranor.sdk.engine.media

internal object MediaEngineActiveVideoFirstFrameReady : (IMediaEngine.IVideoObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onActiveVideoFirstFrameRender(true)
    }
}
