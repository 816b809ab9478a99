/*
 * An event telling an audio observer that an operator muted everyone's audio except the uuids in
 * excludedUUIDs. The operator's uuid, user id and nickname pass through unchanged.
 */
package com.fenranor.sdk.engine.media

internal class MediaEngineAudioMutedAll(val excludedUUIDs: Set<String>,
                                       val operatorUUID: String,
                                       val operatorUserID: String,
                                       val operatorNickname: String) :
        (IMediaEngine.IAudioObserver) -> Unit {

    override fun invoke(observer: IMediaEngine.IAudioObserver) {
        observer.onAudioMutedAll(excludedUUIDs, operatorUUID, operatorUserID, operatorNickname)
    }
}
