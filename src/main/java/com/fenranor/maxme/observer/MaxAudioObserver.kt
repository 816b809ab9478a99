/*
 * Callbacks for microphone and speaker volume, active speakers, mute requests and mute changes
 * made by another user, and audio device focus. The mute and unmute variants have empty default
 * bodies, so overriding them is optional; all other members are abstract.
 */
package com.fenranor.maxme.observer

import com.fenranor.maxme.model.MaxMuteReason

/**
 * Each callback about another user's action names that user with the fromUuid, fromUserId and
 * fromNickname triple, except onRejectedUnmuteMic, which passes only fromUuid.
 */
interface MaxAudioObserver {
    // 麦克风音量
    fun onMicrophoneVolume(volume:Int)
    // 扬声器音量
    fun onSpeakerVolume(uuid: String, volume: Int)
    // 高频热点
    fun onActiveAudios(uuids: Array<String>)
    // 请求开启麦克风
    fun onRequestUnmuteMic(operationTime: Long, fromUuid:String, fromUserId:String, fromNickname:String, autoAccept:Boolean)
    // 拒绝开启麦克风
    fun onRejectedUnmuteMic(operationTime: Long, fromUuid: String)
    // 开启麦克风
    fun onAudioUnmute(uuid: String, reason: MaxMuteReason, fromUuid:String, fromUserId:String, fromNickname:String) {}
    // 关闭麦克风
    fun onAudioMute(uuid: String, reason: MaxMuteReason,fromUuid:String, fromUserId:String, fromNickname:String) {}
    // The same mute changes, told with the operator only; the all-muted form lists who was spared.
    fun onAudioMuted(uuid: String, fromUuid: String, fromUserId: String, fromNickname: String) {}
    /**
     * Empty by default, so these events are dropped unless an implementer overrides it.
     */
    fun onAudioUnmuted(uuid: String, fromUuid: String, fromUserId: String, fromNickname: String) {}
    /**
     * Excluded uuids come as a Set here but as an Array in the speaker mute-all callbacks, so
     * duplicates cannot occur.
     */
    fun onAudioMutedAll(excludeUuids: Set<String>, fromUuid: String, fromUserId: String, fromNickname: String) {}

    // 一键关闭所有与会者扬声器
    fun onAudioSpeakerMuteAll(excludeUuids: Array<String>,fromUuid:String, fromUserId:String, fromNickname:String)
    // 一键恢复所有与会者扬声器
    fun onAudioSpeakerUnmuteAll(excludeUuids: Array<String>,fromUuid:String, fromUserId:String, fromNickname:String)
    // 关闭扬声器
    fun onAudioSpeakerMute(uuid: String, fromUuid:String, fromUserId:String, fromNickname:String)
    // 打开扬声器
    fun onAudioSpeakerUnmute(uuid: String, fromUuid:String, fromUserId:String, fromNickname:String)

    // 丢设备焦点
    fun onAudioDeviceFocusLost(bLostByPhone: Boolean)
    // 获取焦点
    fun onAudioDeviceFocusRegain()
}
