package com.fenranor.maxme

import com.fenranor.maxme.model.MaxCameraInfo
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.observer.MaxDeviceObserver

/**
 * 多媒体设备音频设备管理能力接口
 */
interface MaxDevice {

    /**
		 * 设置回调
		 */
    fun setDeviceObserver(observer: MaxDeviceObserver)

    /**
		 * 枚举扬声器
		 */
    fun listSpeakers(): Array<String>



    /**
		 * 枚举麦克风
		 */
    fun listMicrophones(): Array<String>

    /**
		 * 枚举摄像头
		 */
    fun listCameras(): Array<String>

    /**
     * 更新硬件列表
     */
    fun updateCameras()

    /**
     * tryOpenCamera() and closeCamera() report success as a plain Boolean, unlike switchCamera(),
     * which returns MaxRet.
     */
    fun tryOpenCamera(): Boolean

    fun closeCamera(): Boolean

    /**
     * The return type is non-nullable, so an implementation must return an object even when no
     * camera is in use.
     */
    fun usingCameraInfo(): MaxCameraInfo

    /**
		 * 锁定摄像头方向
		 *
		 * @param lock true锁定，false不锁定
		 *
		 */
    fun lockCameraOrientation(lock: Boolean)

    /**
		 * 切换到指定摄像头
		 *
		 * @param index 摄像头索引，更多可参考listCameras()方法
		 */
    fun switchCamera(index: Int): MaxRet


    /**
		 * 启动麦克风预览
		 */
    fun startLocalMicPreview(): MaxRet

    /**
		 * 停止麦克风预览
		 */
    fun stopLocalMicPreview(): MaxRet

    /**
     * 播放音乐文件
     *
     * @param path 文件路径
     * @param loop 是否循环播放
     */
    fun startPlayAudioFile(path: String, loop: Boolean): Boolean

    /**
     * 停止当前正在播放的文件
     */
    fun stopPlayAudioFile(): Boolean
}
