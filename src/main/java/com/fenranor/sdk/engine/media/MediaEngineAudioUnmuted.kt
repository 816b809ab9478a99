/*
 * An event reporting that the given operator unmuted uuid's audio, by calling onAudioOpen with
 * true. MediaEngineAudioMuted sends the same fields with false.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAudioUnmuted(val uuid: String,
                              val operatorUUID: String,
                              val operatorUserID: String,
                              val operatorNickname: String) :
        (IMediaEngine.IAudioObserver) -> Unit {

    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioOpen(uuid, operatorUUID, operatorUserID, operatorNickname, true)
    }
}
