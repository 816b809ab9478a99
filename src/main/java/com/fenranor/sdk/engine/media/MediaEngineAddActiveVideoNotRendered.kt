/*
 * A singleton event that tells a video observer the active video's first frame has not rendered
 * yet, by passing false.
 */
package com.fenranor.sdk.engine.media

internal object MediaEngineAddActiveVideoNotRendered : (IMediaEngine.IVideoObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onActiveVideoFirstFrameRender(false)
    }
}
