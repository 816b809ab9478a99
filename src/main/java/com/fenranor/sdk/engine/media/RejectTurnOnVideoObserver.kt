/*
 * Tells a video observer that a turn-on-video request was rejected, giving fromUuid.
 */
package com.fenranor.sdk.engine.media

internal class RejectTurnOnVideoObserver(
    private val fromUuid: String
) : Function1<IMediaEngine.IVideoObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onRejectTurnOnVideo(fromUuid)
    }
}
