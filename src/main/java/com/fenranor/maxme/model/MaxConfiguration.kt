package com.fenranor.maxme.model

/**
 * Resolution indices run from 0 to 13. For example, 9 means 1280x720 at 30 fps. The hardware
 * decoder threshold is in pixels per second, so a 1280x720 stream at 30 fps decodes 921,600 × 30 =
 * 27,648,000 pps. That stream uses hardware decoding only when the threshold is below this value.
 * For the PCM source, 48000 Hz with 2 bytes per sample and 2 channels is 192,000 bytes per second.
 * isLevelController is a read-write property, while the other switches are set through enable
 * functions and read through separate properties.
 */
interface MaxConfiguration {
    /**
     * 用于配置SDK视频每条流分辨率, 目前流0 流1由视频输入设置, 流2 流3 固定为180p与360p
     * 以下是枚举值的列表
     * resoluton 分辨率 fps
     * 0 (H180P_FRAME_RATE)  320x180 12
     * 1 (H240P_FRAME_RATE)  320x240 12
     * 2 (H270P_FRAME_RATE)  480x270 12
     * 3 (H360P_15FRAME_RATE) 480x360 15
     * 4 (H360P_30FRAME_RATE) 480x360 30
     * 5 (H480P_FRAME_RATE)   640x480 30
     * 6 (H540P_FRAME_RATE)   960x540 30
     * 7 (H600P_FRAME_RATE)   800x600 30
     * 8 (H720P_15FRAME_RATE)  1280x720 15
     * 9 (H720P_30FRAME_RATE)  1280x720 30
     * 10 (H720P_60FRAME_RATE)  1280x720 60
     * 11 (H768P_FRAME_RATE)    1366x768 30
     * 12 (H900P_FRAME_RATE)    1600x900 30
     * 13 (H1080P_FRAME_RATE)   1920x1080 30
     * 下面接口设置是只影响本端的编解码参数设置
     */
    fun setDesiredCaptureResolution(res: Int)
    fun getDesiredCaptureResolution(): Int

    /**
     * 设置Intelligibility Enhancer开启或关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableIntelligibilityEnhancer(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isIntelligibilityEnhancerEnabled(): Boolean

    /**
     * 设置AEC（AcousticEchoCancellation）开启或关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableAec(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isAecEnabled(): Boolean

    /**
     * 设置AECSPEEX(Acoustic Echo Cancellation Speex) 开启或关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableAecSpeex(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isAecSpeexEnabled(): Boolean

    /**
     * 设置AGC(Automatic Gain Control)开启或关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableAgc(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isAgcEnabled(): Boolean

    /**
     * 设置ECHO(Echo Cancellation)开启或关闭
     * @param enable true为开启，false为关闭
     */
    fun enableEcho(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isEchoEnabled(): Boolean

    /**
     * 设置ANS(noise suppression )开启或关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableAns(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isAnsEnabled(): Boolean

    /**
     * 设置高通滤波器开启或关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableHighpassFilter(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isHighpassFilterEnabled(): Boolean

    /**
     * 设置音频前置dump开启或关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableAudioFrontendDump(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isAudioFrontendDumpEnabled(): Boolean

    /**
     * 设置音频后置dump开启或关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableAudioBackendDump(enable: Boolean)

    /**
     *
     * @return true为打开，false为关闭
     */
    fun isAudioBackendDumpEnabled(): Boolean

    /**
     * 设置视频dump开启关闭
     * @param enable true为开启，false为关闭
     */
    fun enableVideoDump(
        enable: Boolean,
        video_dump_path: String,
        max_dump_file_size: Int
    )

    /**
     * 设置视频dump策略（直接存放/按日期存放）
     * @param startegy 0:视频文件都放在video_dump_path, 1:按照日期建立子文件夹
     */
    fun setVideoDumpStartegy(startegy: Int)

    /**
     * 设置p2p开启关闭
     *
     * @param enable true为开启，false为关闭
     */
    fun enableP2P(enable: Boolean)

    /**
     * p2p是否开启
     */
    fun isP2PEnabled(): Boolean

    /**
     * 设置使用等级控制器，自动调节参数，适用对音质要求高的场景
     */
    fun setLevelController(enable: Boolean)
    fun isLevelController(): Boolean

    /**
     * 启动大小流功能
     *
     * @param enable true为开启，false为关闭
     */
    fun enableVideoSimulcast(enable: Boolean)

    /**
     * 判断大小流功能是否开启
     */
    fun isVideoSimulcastEnabled(): Boolean

    /**
     * 设置硬解码阈值，本端解码速度大于阈值时采用硬件解码，否则采用软件解码
     *
     * @param threshold 单位是pps(pixel per second)
     */
    fun setHardwareDecoderThreshold(threshold: Long)

    /**
     * 设置占位符传递的文件(h264或者拉流时使用spk文件)
     *
     * @param layerId    占位符顺序
     * @param fileName   填写文件名称
     * @param captureFps 采集帧率
     */
    fun setExternalH264FileSource(layerId: Int, fileName: String, captureFps: Int)

    /**
     * 设置辅流传递的文件
     *
     * @param fileName   文件名称
     * @param captureFps 采集帧率
     */
    fun setExternalContentFileSource(fileName: String, captureFps: Int)

    /**
     * 辅流开启后发送VGA分辨率使能内容流低分辨率
     *
     * @param enable true为开启，false为关闭
     */
    fun enableContentSharePriority(enable: Boolean)

    /**
     * 设置辅流的发起端小流，从云端获取是否开启辅流小流
     *
     * @param enable true为开启，false为关闭
     */
    fun enableContentShareSimulcast(enable: Boolean)

    /**
     * 获取辅流状态
     *
     * @return true为发起端，false为接收端
     */
    fun isContentSharePriorityEnable(): Boolean

    /**
     * 接收端辅流小流是否开启
     *
     * @return true为开启，false为关闭
     */
    fun isContentShareSimulcastEnabled(): Boolean

    /**
     * 上层传递pcm文件到原生
     *
     * @param fileName       文件位置
     * @param samplerate     采样率
     * @param bytesPerSample 每个采样的字节数
     * @param channel        声道数
     */
    fun setExternalPCMFileSource(
        fileName: String, samplerate: Int,
        bytesPerSample: Int, channel: Int
    )
}
