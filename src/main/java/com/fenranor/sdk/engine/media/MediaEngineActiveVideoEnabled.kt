/*
 * Packages an active-video enable change so that activeId, uid and enabled can be replayed onto a
 * video observer.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineActiveVideoEnabled(val activeId: Int, val uid: String, val enabled: Boolean) :
        (IMediaEngine.IVideoObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onActiveVideoEnabled(activeId, uid, enabled)
    }
}
