/*
 * Starts a local microphone switch by asking the media engine to open or close local audio; member
 * state changes only later, in AudioEnableCallback.
 */
package com.fenranor.sdk.service.meeting

/**
 * 音频启用状态处理类
 * 当本地音频开关状态变化时，调用该类实现实际音频设置的更新

 * @property service 会议服务实例
 */
internal class AudioEnableHandler(
    val service: MeetingService
) : (Boolean) -> Unit {
    override fun invoke(audioEnabled: Boolean) {
        service.printLog("update local audio enable: $audioEnabled ")
        service.mMediaEngine.openLocalAudio(audioEnabled, AudioEnableCallback(this, audioEnabled))
    }
}
