/*
 * An event that carries one uuid and gives it to a video observer as the new active-video user.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineActiveVideoUserChanged(val uuid: String) : (IMediaEngine.IVideoObserver) -> Unit {

    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onActiveVideoUserChanged(uuid)
    }
}
