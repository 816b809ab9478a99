/*
 * Mirrors the device camera instead of the screen. initCamera builds a camera encoder that pushes
 * each encoded frame into the shared DataSource data controller, and the inherited mirror flow
 * then drives it. startCameraMirror creates the protocol service on first use and starts
 * mirroring. The start and stop encode hooks switch the camera encoder on and off, and
 * mirrorSuccess marks both the global and local status as camera mirroring. Call initCamera first,
 * because every camera call is skipped while mCameraEncoder is null.
 */
package com.evrebex.synevel.screensharesdk

import android.app.Activity
import android.os.Build
import android.view.TextureView

import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.MirrorProtocolService
import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection.DataSource
import com.evrebex.synevel.screensharesdk.status.MirrorStatus
import com.tdcq.cameralib.CameraEncoder
import com.tdcq.cameralib.camera.camera2.Camera2Impl
import com.tdcq.cameralib.codec.IEncodeListener
import com.tdcq.cameralib.codec.hard.HardEncoder

class CameraMirrorManager : MirrorManager() {

    companion object {
        private val TAG = CameraMirrorManager::class.java.simpleName
        /**
         * On API 25 and later, both the hardware encoder and the camera are set up at this 1280 by
         * 720 size.
         */
        private const val DEFAULT_CAMERA_RECORD_WIDTH = 1280
        private const val DEFAULT_CAMERA_RECORD_HEIGHT = 720
    }

    private var mCameraEncoder: CameraEncoder? = null


    /**
     * Resolution changes, buffer-full signals and buffer-count feedback are all ignored here.
     */
    override fun onResolutionChange(width: Int, height: Int) {
    }

    override fun onMirrorStartEncode() {
        super.onMirrorStartEncode()
        mCameraEncoder?.startEncoder()
    }

    override fun onMirrorStopEncode() {
        super.onMirrorStopEncode()
        mCameraEncoder?.stopEncoder()
    }

    override fun onBufferIsFull(isFull: Boolean) {
    }

    override fun onBufferCountFeedback(count: Int) {
    }

    override fun destroy() {
        super.destroy()
        destroyCameraMirror()
        this.removeAllListener()
    }


    /**
     * This depends on mStatus alone, which only mirrorSuccess sets to camera mirroring in this
     * class.
     */
    override fun isMirroring(): Boolean {
        return isCameraMirroring()
    }

    override fun stopMirror() {
        super.stopMirror()
    }

    override fun mirrorSuccess() {
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CAMERA_MIRRORING)
        // The global status is set before the local one, and both are set before the superclass
        // handler runs.
        mStatus = MirrorStatus.CAMERA_MIRRORING
        super.mirrorSuccess()
    }

    fun initCamera(cameraMirrorActivity: Activity, textureView: TextureView) {
        // API 25 and later builds the hardware encoder and Camera2 pipeline by hand; older
        // releases use the encoder's default setup with the same frame listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val hardEncoder = HardEncoder(object : IEncodeListener {
                override fun onEncodeData(data: ByteArray, type: Int, index: Int) {
                    // Timestamps are in microseconds: a nanoTime of 5,000,000,000 gives 5,000,000.
                    DataSource.getInstance().dataController.addPackage(data, type, System.nanoTime() / 1000)
                }
            })
            hardEncoder.initEncoder(DEFAULT_CAMERA_RECORD_WIDTH, DEFAULT_CAMERA_RECORD_HEIGHT)

            val camera2 = Camera2Impl(cameraMirrorActivity, textureView)
            camera2.setDefaultResolution(DEFAULT_CAMERA_RECORD_WIDTH, DEFAULT_CAMERA_RECORD_HEIGHT)
            camera2.initEncoder(hardEncoder)
            // The camera's color format is taken from what the hardware encoder reports it
            // supports.
            camera2.initColorFormat(hardEncoder.encoderSupportColorFormat)

            mCameraEncoder = CameraEncoder(cameraMirrorActivity, textureView)

            mCameraEncoder?.initCameraEncoder(camera2, hardEncoder)

        } else {
            mCameraEncoder = CameraEncoder(cameraMirrorActivity, textureView)

            mCameraEncoder?.createDefaultCameraEncoder(object : IEncodeListener {
                override fun onEncodeData(data: ByteArray, type: Int, index: Int) {
                    DataSource.getInstance().dataController.addPackage(data, type, System.nanoTime() / 1000)
                }
            })
        }
    }

    fun startCameraMirror() {
        // The service is reused across calls; only the first start creates it.
        if (mService == null) {
            mService = MirrorProtocolService(this)
        }
        super.startMirror()
    }

    fun isCameraMirroring(): Boolean {
        return mStatus == MirrorStatus.CAMERA_MIRRORING
    }

    fun switchCamera() {
        mCameraEncoder?.switchCamera()
    }

    fun closeCamera() {
        mCameraEncoder?.stopEncoder()
        mCameraEncoder?.closeCamera()
    }

    fun openCamera() {
        mCameraEncoder?.openCamera()
    }

    fun destroyCameraMirror() {
        // Stops the encoder and closes the camera before the inherited mirror teardown runs.
        closeCamera()
        super.destroyMirror()
    }

}
