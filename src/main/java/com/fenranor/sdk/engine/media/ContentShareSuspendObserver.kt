/*
 * Passes a fixed desktop-suspend flag to one content observer each time it is invoked.
 */
package com.fenranor.sdk.engine.media

internal class ContentShareSuspendObserver(private val suspended: Boolean) : Function1<IMediaEngine.IContentObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IContentObserver) {
        observer.onDesktopSuspend(suspended)
    }
}
