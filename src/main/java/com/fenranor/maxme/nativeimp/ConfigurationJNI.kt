/*
 * Implements MaxConfiguration purely with native methods, so every setting is stored and read back
 * inside the native library rather than in Kotlin fields. Most options are an enable call paired
 * with a getter. Nothing here loads the native library, so these calls rely on it having been
 * loaded already, for example by ApiEngineJNI's initializer.
 */
package com.fenranor.maxme.nativeimp

import com.fenranor.maxme.model.MaxConfiguration

internal object ConfigurationJNI : MaxConfiguration {
    override external fun setDesiredCaptureResolution(res: Int)
    override external fun getDesiredCaptureResolution(): Int

    // AEC
    override external fun enableAec(enable: Boolean)
    override external fun isAecEnabled(): Boolean
    override external fun enableAecSpeex(enable: Boolean)
    override external fun isAecSpeexEnabled(): Boolean
    // ANS
    override external fun enableAns(enable: Boolean)
    override external fun isAnsEnabled(): Boolean
    // AGC
    override external fun enableAgc(enable: Boolean)
    override external fun isAgcEnabled(): Boolean
    // Echo
    override external fun enableEcho(enable: Boolean)
    override external fun isEchoEnabled(): Boolean
    // Audio Frontend Dump
    override external fun enableAudioFrontendDump(enable: Boolean)
    override external fun isAudioFrontendDumpEnabled(): Boolean
    // Audio Backend Dump
    override external fun enableAudioBackendDump(enable: Boolean)
    override external fun isAudioBackendDumpEnabled(): Boolean
    // P2P
    override external fun enableP2P(enable: Boolean)
    override external fun isP2PEnabled(): Boolean
    // external source
    override external fun setExternalPCMFileSource(fileName: String, samplerate: Int, bytesPerSample: Int, channel: Int)
    override external fun setExternalH264FileSource(layerId: Int, fileName: String, captureFps: Int)
    override external fun setExternalContentFileSource(fileName: String, captureFps: Int)
    // Video simulcast
    override external fun enableVideoSimulcast(enable: Boolean)
    /**
     * Camera video and content share each have their own simulcast switch and getter.
     */
    override external fun enableContentShareSimulcast(enable: Boolean)
    override external fun isVideoSimulcastEnabled(): Boolean
    override external fun isContentShareSimulcastEnabled(): Boolean
    override external fun enableContentSharePriority(enable: Boolean)
    override external fun isContentSharePriorityEnable(): Boolean
    // 高通滤波
    override external fun enableHighpassFilter(enable: Boolean)
    override external fun isHighpassFilterEnabled(): Boolean
    override external fun enableIntelligibilityEnhancer(enable: Boolean)
    override external fun isIntelligibilityEnhancerEnabled(): Boolean

    override external fun setVideoDumpStartegy(startegy: Int)

    /**
     * Turns dumping on or off and gives the target path and a size limit for dump files.
     */
    override external fun enableVideoDump(enable: Boolean, video_dump_path: String, max_dump_file_size: Int)

    /**
     * 电平控制器开关
     */
    override external fun setLevelController(enable: Boolean)
    override external fun isLevelController(): Boolean
    /**
     * 设置硬解阈值
     */
    override external fun setHardwareDecoderThreshold(threshold: Long)
}
