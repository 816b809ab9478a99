/*
 * Reports a camera change for uuid to a video observer's onVideoOpen with true, along with the
 * operator's ids and the camera-state reason. VideoMutedObserver makes the same call with false.
 */
package com.fenranor.sdk.engine.media

import com.fenranor.maxme.model.MaxCameraStateReason

internal class VideoUnmutedObserver(
    private val uuid: String,
    private val operatorUuid: String,
    private val operatorUserId: String,
    private val reason: MaxCameraStateReason
) : Function1<IMediaEngine.IVideoObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onVideoOpen(uuid, operatorUuid, operatorUserId, reason, true)
    }
}
