/*
 * An event reporting that uuid's audio was muted by the given operator. It reuses onAudioOpen with
 * false, while MediaEngineAudioUnmuted sends the same fields with true.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAudioMuted(val uuid: String,
                                    val operatorUUID: String,
                                    val operatorUserID: String,
                                    val operatorNickname: String) :
        (IMediaEngine.IAudioObserver) -> Unit {

    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioOpen(uuid, operatorUUID, operatorUserID, operatorNickname, false)
    }
}
