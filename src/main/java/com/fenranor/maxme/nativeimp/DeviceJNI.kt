/*
 * Implements the MaxDevice interface as a singleton. Most of its methods are external functions
 * bound to the native library. Kotlin code does two things here: it keeps the single device
 * observer, which can be read back through getDeviceObserver, and it turns the native camera
 * number into a MaxCameraInfo.
 */
package com.fenranor.maxme.nativeimp

import com.fenranor.maxme.MaxDevice
import com.fenranor.maxme.model.MaxCameraInfo
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.observer.MaxDeviceObserver

/**
 * <pre>
 * 设备相关接口。
</pre> *
 */

internal object DeviceJNI : MaxDevice {

    /**
     * Stays null until setDeviceObserver is called. Each call replaces the previous observer
     * rather than adding another one.
     */
    private var mObserver: MaxDeviceObserver? = null

    fun getDeviceObserver(): MaxDeviceObserver? {
        return mObserver
    }

    override fun setDeviceObserver(observer: MaxDeviceObserver) {
        mObserver = observer
    }

    override fun usingCameraInfo(): MaxCameraInfo {
        // Returns a raw camera number from native code, which is limited below before it is used.
        val index = nativeCamereInfo()
        val info = MaxCameraInfo()
        // Caps values above 2 at 2, so 5 becomes 2 and 1 stays 1. Negative values pass through
        // unchanged into MaxCameraType.getEnum.
        info.index = if (index > 2) 2 else index
        info.type = MaxCameraInfo.MaxCameraType.getEnum(info.index)
        return info
    }

    external override fun closeCamera(): Boolean
    external override fun listCameras(): Array<String>
    external override fun listMicrophones(): Array<String>
    external override fun listSpeakers(): Array<String>
    external override fun lockCameraOrientation(lock: Boolean)
    external fun nativeCamereInfo(): Int
    external override fun startLocalMicPreview(): MaxRet
    external override fun startPlayAudioFile(path: String, loop: Boolean): Boolean
    external override fun stopLocalMicPreview(): MaxRet
    external override fun stopPlayAudioFile(): Boolean
    external override fun switchCamera(index: Int): MaxRet
    external override fun tryOpenCamera(): Boolean
    external override fun updateCameras()
}
