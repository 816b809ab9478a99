/*
 * An event that tells a video observer the task's uid has not yet rendered its first frame, by
 * passing false.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAddRemoteVideoFirstFrame(private val parent: MediaEngineAddRemoteVideoTask) :
        (IMediaEngine.IVideoObserver) -> Unit {
    override fun invoke(observer: IMediaEngine.IVideoObserver) =
            observer.onRemoteVideoFirstFrameRender(parent.uid, false)
}
