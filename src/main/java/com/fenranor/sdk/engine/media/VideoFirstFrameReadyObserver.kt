/*
 * Reports uuid to a video observer with a first-frame-rendered flag of true, the opposite of
 * RemoveRemoteVideoObserver.
 */
package com.fenranor.sdk.engine.media

internal class VideoFirstFrameReadyObserver(private val uuid: String) :
    Function1<IMediaEngine.IVideoObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onRemoteVideoFirstFrameRender(uuid, true)
    }
}
