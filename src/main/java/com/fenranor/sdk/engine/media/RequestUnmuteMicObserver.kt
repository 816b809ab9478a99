/*
 * Holds the details of an incoming unmute request: time, requester uuid, user id, nickname and
 * auto-accept flag. It passes them unchanged, in the same order, to an audio observer's
 * onAudioUnmuteRequest.
 */
package com.fenranor.sdk.engine.media

internal class RequestUnmuteMicObserver(
    private val operationTime: Long,
    private val fromUuid: String,
    private val fromUserId: String,
    private val fromNickname: String,
    private val autoAccept: Boolean
) : Function1<IMediaEngine.IAudioObserver, Unit> {
    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioUnmuteRequest(
            operationTime,
            fromUuid,
            fromUserId,
            fromNickname,
            autoAccept
        )
    }

}
