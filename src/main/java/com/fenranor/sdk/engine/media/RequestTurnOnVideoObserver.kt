/*
 * Holds the details of an incoming turn-on-video request: time, requester uuid, user id, nickname
 * and auto-accept flag. It passes them unchanged, in the same order, to a video observer's
 * onRequestTurnOnVideo.
 */
package com.fenranor.sdk.engine.media

internal class RequestTurnOnVideoObserver(
    private val operationTime: Long,
    private val fromUuid: String,
    private val fromUserId: String,
    private val fromNickname: String,
    private val autoAccept: Boolean
) : Function1<IMediaEngine.IVideoObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IVideoObserver) {
        observer.onRequestTurnOnVideo(
            operationTime,
            fromUuid,
            fromUserId,
            fromNickname,
            autoAccept
        )
    }
}
