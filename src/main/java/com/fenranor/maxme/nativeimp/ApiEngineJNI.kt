/*
 * Wraps the native engine for Android. It owns one root EGL context, with a local and a remote
 * context that share it, and hands these to native code during initApiEngine. It also listens for
 * the system camera broadcasts. Until mIsInited is set, a camera-working broadcast only waits
 * briefly and then refreshes the camera list. Most engine calls are external functions, so their
 * results come from the native library.
 */
package com.fenranor.maxme.nativeimp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import com.fenranor.maxme.MaxOption
import com.fenranor.maxme.MaxParameters
import com.fenranor.maxme.implement.broadcast_receiver.SystemBroadcastReceiver
import com.fenranor.maxme.model.MaxDeviceInfo
import com.fenranor.maxme.model.MaxDeviceType
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxVersionInfo
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.webrtc.EglBase
import org.webrtc.Logging

/**
 * apiEngine相关Native方法封装
 * methods：setEGLContext
 * methods：setMediaCodecContext
 * methods：initRtcEngine
 * methods：init
 * methods：uninit
 * methods：deinitApiEngine
 * methods：updateToken
 * methods：updateNicknameAndAvatar
 * methods：authenticate
 * methods：getVersion
 */
internal object ApiEngineJNI {
    /** 系统相机广播 open和closed */
    private const val COM_ANDROID_INTENT_ACTION_CAMERA_WORKING = "com.android.intent.action.CAMERA_WORKING"
    private const val COM_ANDROID_INTENT_ACTION_CAMERA_NOT_WORKING = "com.android.intent.action.CAMERA_NOT_WORKING"
    private var TAG = "ApiEngineJNI"
    /** 过滤重复的相机open广播后的状态 */
    private var mBroadcastEventStateNotified = false
    private val loggingJNI=LoggingJNI()
    /**
     * Referencing LoadLibrary forces that object's initializer to run when this object is first
     * used, ahead of the later property initializers and any external call here.
     */
    init {
        com.fenranor.maxme.nativeimp.LoadLibrary
    }
    /**
     * Becomes true only as the last step of initApiEngine, after the receiver is registered. It
     * both stops a repeat initialization and tells the broadcast observer whether the engine can
     * take camera updates.
     */
    private val mIsInited = AtomicBoolean(false)
    /** 根egl context，本地和远端的egl context共享它 */
    private val mRootEgl = EglBase.create()
    /**
     * The local context is passed as the render context and as the encoder context; the remote one
     * is passed as the decoder context.
     */
    private val mLocalEgl = EglBase.create(mRootEgl.eglBaseContext)
    private val mRemoteEgl = EglBase.create(mRootEgl.eglBaseContext)
    private val mEngineLock = Object()
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    private val mBroadcastObserver = object : SystemBroadcastReceiver.ISystemBroadcastReceiverObserver {
        override fun OnReceive(context: Context, intent: Intent) {
            LoggingJNI.d(TAG, "receive system broadcast msg: ${intent.action!!}")
            // A not-working broadcast clears the flag so the next working broadcast is handled
            // again. For example, the sequence working, working, not-working, working processes
            // two of the four broadcasts.
            if (intent.action == COM_ANDROID_INTENT_ACTION_CAMERA_NOT_WORKING) {
                mBroadcastEventStateNotified = false // reset flag
            } else if (intent.action == COM_ANDROID_INTENT_ACTION_CAMERA_WORKING) {
                if (mBroadcastEventStateNotified) { // 已处理过open消息，忽略重复的open消息
                    LoggingJNI.d(TAG, "receive system broadcast msg: ${intent.action!!}, and ignoring")
                } else {
                    mBroadcastEventStateNotified = true
                    // 可能有些设备在初始化引擎之前就收到了摄像头状态的广播，有些设备会在反初始化之后收到
                    if (mIsInited.get()) {
                        LoggingJNI.d(TAG, "update cameras ")
                        // With the engine up, the camera list is refreshed and switchCamera is
                        // called with -1. A device-added event named "Camera 0" is then sent to
                        // the device observer, if one is set.
                        DeviceJNI.updateCameras()
                        DeviceJNI.switchCamera(-1)
                        val devInfo = MaxDeviceInfo()
                        devInfo.name = "Camera 0"
                        devInfo.type = MaxDeviceType.DEVICE_TYPE_CAMERA
                        DeviceJNI.getDeviceObserver()?.onDeviceAdded(devInfo)
                    } else {
                        // Without the engine, the observer holds the lock and waits on the
                        // condition for at most 500 ms, or until signalled, and then refreshes the
                        // cameras anyway. An interrupt is printed and does not skip the refresh.
                        lock.withLock {
                            try {
                                condition.await(500, TimeUnit.MILLISECONDS)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            LoggingJNI.d(TAG, "update cameras after await")
                            DeviceJNI.updateCameras()
                        }
                    }
                }
            }
        }
    }
    private val mBroadcastReceiver = SystemBroadcastReceiver(mBroadcastObserver)

    /**
     * Called by initApiEngine right after initRtcEngine; resetEGLContext repeats the same two
     * calls.
     */
    private fun initModules() {
        val localEglContext = mLocalEgl.eglBaseContext
        setEGLContext(localEglContext)
        setMediaCodecContext(mLocalEgl.eglBaseContext, mRemoteEgl.eglBaseContext)
    }

    private external fun setEGLContext(glcontext: EglBase.Context)
    private external fun setMediaCodecContext(encContext: EglBase.Context, decContext: EglBase.Context)
    private external fun initRtcEngine(pContext: Context, glcontext: EglBase.Context, options: MaxOption, micPermission: Boolean)
    internal fun getLocalEglContext(): EglBase.Context = mLocalEgl.eglBaseContext
    internal fun getRemoteEglContext(): EglBase.Context = mRemoteEgl.eglBaseContext

    fun initApiEngine(pContext: Context, options: MaxOption) {
        // A second call returns at once, so the engine setup and the receiver registration happen
        // only once.
        if (mIsInited.get()) {
            return
        }
        // Routes webrtc Logging through loggingJNI at info severity and above, before the native
        // engine is set up.
        Logging.injectLoggable(loggingJNI,  Logging.Severity.LS_INFO)
        // sdcard privilege
        val storageGranted = pContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        // Only the microphone result is passed to native code; the storage result is only logged
        // below.
        val micGranted = pContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        initRtcEngine(pContext, mLocalEgl.eglBaseContext, options, micGranted)
        // sub-modules
        initModules()
        RoomJNI.setContext(pContext)

        LoggingJNI.d(TAG, "WRITE_EXTERNAL_STORAGE privilege:$storageGranted, log dir: ${options.logPath}")
        LoggingJNI.d(TAG, "microphone permission:$micGranted")
        // system broadcast
        val filter = IntentFilter()
        filter.addAction(COM_ANDROID_INTENT_ACTION_CAMERA_WORKING)
        filter.addAction(COM_ANDROID_INTENT_ACTION_CAMERA_NOT_WORKING)
        // Android 14 refuses a receiver for broadcasts from outside the app without an export
        // flag, which exists from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            pContext.registerReceiver(mBroadcastReceiver, filter)
        }
        LoggingJNI.d(TAG, "register system broadcast reveiver: ")
        mIsInited.set(true)
    }

    /**
     * Can be called after init to hand the same local and remote contexts to native code again.
     * The EGL objects are created once with this object, so these values do not change.
     */
    fun resetEGLContext() : Unit {
        var localEglContext = mLocalEgl.eglBaseContext
        setEGLContext(localEglContext)
        setMediaCodecContext(mLocalEgl.eglBaseContext, mRemoteEgl.eglBaseContext)
    }

    /**
     * Native entry points: init reports success as a Boolean, while the token and account calls
     * return a MaxRet.
     */
    external fun init(pParam: MaxParameters): Boolean
    external fun uninit()
    external fun deinitApiEngine()
    external fun updateToken(token: String): MaxRet
    external fun updateNicknameAndAvatar(nickname:String, avatar:String): MaxRet
    external fun authenticate(token: String, nickname: String): MaxRet
    external fun authenticate(token: String, nickname: String, deviceSn: String): MaxRet

    external fun getVersion(): MaxVersionInfo
    external fun setMediaProjectionPermissionResultData(data: Intent)
}
