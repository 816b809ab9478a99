/*
 * A singleton event that tells a content observer the shared desktop's first frame has rendered.
 */
package com.fenranor.sdk.engine.media

internal object MediaEngineContentFirstFrameRender : (IMediaEngine.IContentObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IContentObserver) {
        observer.onDesktopShareFirstFrameRendered()
    }
}
