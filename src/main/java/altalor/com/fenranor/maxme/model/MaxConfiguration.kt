package altalor.com.fenranor.maxme.model

/**
 * Audio processing, simulcast, P2P, dump and external file source settings. Most switches come as
 * enableX/isXEnabled pairs, but isLevelController and desiredCaptureResolution are plain
 * properties, so implementers must keep their state themselves. Setters return Unit and report no
 * success or failure. A getter is the only way to read a switch back. The H264 file source is set
 * per layerId, while the content file source takes no layer. The PCM source takes sample rate,
 * bytes per sample and channel count from the caller. The file's layout must match those values.
 */
interface MaxConfiguration {
    /**
     * 设置是否开启回声消除
     */
    fun enableEcho(enable: Boolean)

    /**
     * 回声消除是否开启
     */
    fun isEchoEnabled(): Boolean

    /**
     * 设置是否开启自动增益
     */
    fun enableAgc(enable: Boolean)

    /**
     * 自动增益是否开启
     */
    fun isAgcEnabled(): Boolean

    /**
     * 设置是否开启Highpass Filter
     */

    fun enableHighpassFilter(enable: Boolean)

    /**
     * Highpass Filter是否开启
     */
    fun isHighpassFilterEnabled(): Boolean
    /**
     * 设置是否开启Intelligibility Enhancer
     */

    fun enableIntelligibilityEnhancer(enable: Boolean)

    /**
     * Intelligibility Enhancer是否开启
     */
    fun isIntelligibilityEnhancerEnabled(): Boolean

    /**
     * 设置是否开启Noise Suppression
     */

    fun enableAns(enable: Boolean)

    /**
     * Noise Suppression是否开启
     */
    fun isAnsEnabled(): Boolean

    /**
     * 设置是否开启视频上行Simulcast
     */
    fun enableVideoSimulcast(enable: Boolean)

    /**
     * 视频上行Simulcast是否开启
     */
    fun isVideoSimulcastEnabled(): Boolean

    /**
     * 设置是否开启共享上行Simulcast
     */
    fun enableContentShareSimulcast(enable: Boolean)

    /**
     * 共享上行Simulcast是否开启
     */
    fun isContentShareSimulcastEnabled(): Boolean

    /**
     * 设置是否开启内容共享优先
     */
    fun enableContentSharePriority(enable: Boolean)

    /**
     * 内容共享优先是否开启
     */
    fun isContentSharePriorityEnable(): Boolean

    /**
     * 设置是否开启Aec Speex
     */
    fun enableAecSpeex(enable: Boolean)

    /**
     * Aec Speex是否开启
     */
    fun isAecSpeexEnabled(): Boolean

    /**
     * 设置是否开启后端音频dump
     */
    fun enableAudioBackendDump(enable: Boolean)

    /**
     * 后端音频dump是否开启
     */

    fun isAudioBackendDumpEnabled(): Boolean
    /**
     * 设置是否开启前端音频dump
     */

    fun enableAudioFrontendDump(enable: Boolean)

    /**
     * 前端音频dump是否开启
     */

    fun isAudioFrontendDumpEnabled(): Boolean
    /**
     * 设置是否开启Aec
     */
    fun enableAec(enable: Boolean)
    /**
     * Aec是否开启
     */
    fun isAecEnabled(): Boolean

    /**
     * 设置音频回路控制是否开启
     */
    fun setLevelController(enable: Boolean)
    fun isLevelController(): Boolean

    /**
     * 设置纯P2P会议是否开启
     */
    fun enableP2P(enable: Boolean)
    /**
     * 纯P2P会议是否开启
     */
    fun isP2PEnabled(): Boolean

    /**
     * 设置解码硬解码阈值
     */
    fun setHardwareDecoderThreshold(threshold: Long)

    /**
     * 设置外部H264码流源
     *
     * @param layerId 码流层
     * @param fileName H264码流文件路径
     * @param captureFps 发送视频帧率
     *
     */
    fun setExternalH264FileSource(layerId: Int, fileName: String, captureFps: Int)

    /**
     * 设置外部Content码流源
     *
     * @param fileName H264码流文件路径
     * @param captureFps 发送视频帧率
     *
     */
    fun setExternalContentFileSource(fileName: String, captureFps: Int)


    /**
     * Content最大像素采集
     */
    fun setDesiredCaptureResolution(res: Int)
    fun getDesiredCaptureResolution(): Int

    /**
     * 设置是否启用视频dump
     * @param enable 是否开启
     * @param video_dump_path 视频dump文件路径
     * @param max_dump_file_size 视频dump文件最大size
     */
    fun enableVideoDump(enable: Boolean, video_dump_path: String, max_dump_file_size: Int)

    /**
     * 设置使用dump的策略
     * @param strategy 策略
     */
    fun setVideoDumpStartegy(strategy: Int): Unit

    /**
     * 设置外部PCM文件播放源
     *
     * @param fileName PCM文件路径
     * @param samplerate 音频采样率
     * @param bytesPerSample 每采样音频字节数
     * @param channel 声道数
     */
    fun setExternalPCMFileSource(fileName: String, samplerate: Int, bytesPerSample: Int, channel: Int)
}
