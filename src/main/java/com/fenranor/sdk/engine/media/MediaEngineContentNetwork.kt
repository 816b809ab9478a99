/*
 * A singleton event that tells a content observer the desktop-share network is unstable.
 */
package com.fenranor.sdk.engine.media

internal object MediaEngineContentNetwork : (IMediaEngine.IContentObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IContentObserver) {
        observer.onDesktopNetworkUnstable()
    }
}
