/*
 * Implements MaxConfiguration entirely with native methods, so each enable or set call and its
 * matching is or get call write and read a setting kept by the native library, and this object
 * holds no Kotlin state. It does not touch LoadLibrary itself, so the native library must already
 * be loaded, for example through ApiEngineJNI or DataChannelJNI, before any of these calls.
 * Otherwise the JVM throws UnsatisfiedLinkError on the first call.
 */
package altalor.com.fenranor.maxme.nativeimp

import altalor.com.fenranor.maxme.model.MaxConfiguration

object ConfigurationJNI : MaxConfiguration {

    override external fun enableVideoSimulcast(enable: Boolean)

    override external fun isVideoSimulcastEnabled(): Boolean

    /**
     * The dump path and the maximum file size go straight to native code, and nothing here checks
     * them.
     */
    override external fun enableVideoDump(enable: Boolean, video_dump_path: String, max_dump_file_size: Int)

    override external fun setVideoDumpStartegy(startegy: Int)

    override external fun enableAudioFrontendDump(enable: Boolean)

    override external fun isAudioFrontendDumpEnabled(): Boolean

    override external fun enableAudioBackendDump(enable: Boolean)

    override external fun isAudioBackendDumpEnabled(): Boolean

    override external fun enableContentShareSimulcast(enable: Boolean)

    override external fun isContentShareSimulcastEnabled(): Boolean

    override external fun enableAec(enable: Boolean)

    override external fun isAecEnabled(): Boolean

    override external fun enableAecSpeex(enable: Boolean)

    override external fun isAecSpeexEnabled(): Boolean

    override external fun enableAgc(enable: Boolean)

    override external fun isAgcEnabled(): Boolean

    override external fun enableAns(enable: Boolean)

    override external fun isAnsEnabled(): Boolean

    override external fun enableHighpassFilter(enable: Boolean)

    override external fun isHighpassFilterEnabled(): Boolean

    override external fun enableEcho(enable: Boolean)

    override external fun isEchoEnabled(): Boolean

    override external fun enableIntelligibilityEnhancer(enable: Boolean)

    override external fun isIntelligibilityEnhancerEnabled(): Boolean

    override external fun setLevelController(enable: Boolean)

    override external fun isLevelController(): Boolean

    override external fun setHardwareDecoderThreshold(threshold: Long)

    override external fun enableP2P(enable: Boolean)

    override external fun isP2PEnabled(): Boolean

    override external fun enableContentSharePriority(enable: Boolean)

    override external fun isContentSharePriorityEnable(): Boolean

    override external fun setExternalH264FileSource(layerId: Int, fileName: String, captureFps: Int)

    override external fun setExternalContentFileSource(fileName: String, captureFps: Int)

    override external fun setExternalPCMFileSource(fileName: String, samplerate: Int, bytesPerSample: Int, channel: Int)

    /**
     * The resolution travels as a plain Int in both directions, and its meaning is set by native
     * code.
     */
    override external fun getDesiredCaptureResolution(): Int

    override external fun setDesiredCaptureResolution(res: Int)
}
