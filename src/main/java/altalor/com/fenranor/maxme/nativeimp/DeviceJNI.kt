/*
 * Implements MaxDevice mostly with native calls. In Kotlin it only turns the native camera index
 * into a MaxCameraInfo and keeps the device observer, which ApiEngineJNI's broadcast handler reads
 * to report a camera that has been added.
 */
package altalor.com.fenranor.maxme.nativeimp

import com.fenranor.maxme.MaxDevice
import com.fenranor.maxme.model.MaxCameraInfo
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.observer.MaxDeviceObserver

object DeviceJNI : MaxDevice {
   override external fun tryOpenCamera(): Boolean
    override external fun closeCamera(): Boolean
    external fun nativeCamereInfo(): Int
    override external fun switchCamera(index: Int): MaxRet
    override external fun listCameras(): Array<String>
    override external fun listMicrophones(): Array<String>
    override external fun listSpeakers(): Array<String>
    override external fun startLocalMicPreview(): MaxRet
    override external fun stopLocalMicPreview(): MaxRet
    override external fun startPlayAudioFile(path: String, loop: Boolean): Boolean
    override external fun stopPlayAudioFile(): Boolean
    override external fun lockCameraOrientation(lock: Boolean)
    override external fun updateCameras()



    override fun usingCameraInfo(): MaxCameraInfo {
        var index: Int = nativeCamereInfo()
        return MaxCameraInfo().apply {
            // Clamped above at 2: a native value of 5 becomes 2 and 1 stays 1, and negative values
            // pass through unchanged to getEnum.
            if (index > 2) {
                index = 2
            }
            this.index = index

            type = MaxCameraInfo.MaxCameraType.getEnum(index)
        }
    }

    /**
     * Null until setDeviceObserver is called, so callers of getDeviceObserver must handle null.
     */
    private var mObserver: MaxDeviceObserver? = null
    override fun setDeviceObserver(observer: MaxDeviceObserver) {
        mObserver = observer
    }

    fun getDeviceObserver(): MaxDeviceObserver? {
        return mObserver
    }

}
