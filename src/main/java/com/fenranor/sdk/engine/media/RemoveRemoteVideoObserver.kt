/*
 * Reports the task's uid to a video observer with a first-frame-rendered flag of false.
 */
package com.fenranor.sdk.engine.media

internal class RemoveRemoteVideoObserver(private val task: RemoveRemoteVideoTask) : Function1<IMediaEngine.IVideoObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onRemoteVideoFirstFrameRender(task.uid, false)
    }
}
