/*
 * Turns a content state into the desktop-suspend flag for a content observer, where only
 * CONTENT_STATE_PAUSE gives true.
 */
package com.fenranor.sdk.engine.media

import com.fenranor.maxme.model.MaxContentState

internal class ContentStateObserver(private val state: MaxContentState) : Function1<IMediaEngine.IContentObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IContentObserver) {
        observer.onDesktopSuspend(state == MaxContentState.CONTENT_STATE_PAUSE)
    }
}
