/*
 * Singleton that sets up the native engine once and holds the EGL contexts it shares.
 * initApiEngine installs the WebRTC log sink and checks the microphone and storage permissions. It
 * then hands the context, the local EGL context and the options to native code, passes the
 * contexts to the media modules, gives the context to RoomJNI and registers a receiver for camera
 * working and not-working broadcasts. mIsInited becomes true only after all of that, and the
 * broadcast handler reads it to choose between refreshing the cameras at once and refreshing them
 * after a wait of up to 500 ms.
 */
package altalor.com.fenranor.maxme.nativeimp

import com.fenranor.maxme.nativeimp.LoggingJNI
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import kotlin.concurrent.withLock
import altalor.com.fenranor.maxme.MaxOption
import altalor.com.fenranor.maxme.MaxParameters
import altalor.com.fenranor.maxme.implement.broadcast_receiver.SystemBroadcastReceiver
import com.fenranor.maxme.model.MaxDeviceInfo
import com.fenranor.maxme.model.MaxDeviceType
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxVersionInfo
import org.webrtc.EglBase
import org.webrtc.Logging

object ApiEngineJNI {
    private val loggingJNI = LoggingJNI()
    /**
     * Reading the LoadLibrary object runs its init block, so the native library is loaded before
     * any external function in this object is called.
     */
    private val library = LoadLibrary

    private val TAG = "ApiEngineJNI"
    private val mIsInited = AtomicBoolean(false)

    private external fun initRtcEngine(pContext: Context,
                                       glcontext: EglBase.Context,
                                       options: MaxOption, micPermission: Boolean)

    external fun init(pParam: MaxParameters): Boolean

    external fun getVersion(): MaxVersionInfo

    external fun uninit()

    external fun authenticate(token: String, nickname: String): MaxRet

    external fun authenticate(token: String, nickname: String, deviceSn: String): MaxRet

    external fun updateToken(token: String): MaxRet

    external fun updateNicknameAndAvatar(nickname: String, avatar: String): MaxRet

    external fun deinitApiEngine()

    external fun  setMediaProjectionPermissionResultData(data: Intent)

    private external fun setMediaCodecContext(encContext: EglBase.Context, decContext: EglBase.Context)

    private external fun setEGLContext(glcontext: EglBase.Context)

    /**
     * The local and remote bases below are created with the root's context as their shared
     * context, so the root must be declared first.
     */
    private val mRootEgl = EglBase.create()

    private val mLocalEgl = EglBase.create(mRootEgl.eglBaseContext)

    private val mRemoteEgl = EglBase.create(mRootEgl.eglBaseContext)

    internal val localEglContext: EglBase.Context
        get() = mLocalEgl.eglBaseContext

    internal val remoteEglContext: EglBase.Context
        get() = mRemoteEgl.eglBaseContext

    /**
     * Native code gets the local context for rendering, and the local and remote contexts as
     * encContext and decContext; resetEGLContext repeats these same two calls.
     */
    private fun initModules() {
        setEGLContext(mLocalEgl.eglBaseContext)
        setMediaCodecContext(mLocalEgl.eglBaseContext, mRemoteEgl.eglBaseContext)
    }

    fun initApiEngine(pContext: Context, options: MaxOption) {
        // The flag is set only at the end of this block, so a broadcast that arrives during setup
        // still sees false and takes the waiting branch.
        if (!mIsInited.get()) {
            Logging.injectLoggable(loggingJNI, Logging.Severity.LS_INFO)

            val isWriteExternalStoragePermited =
                pContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            val isMicPermited =
                pContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

            // The microphone result is passed to native setup, while the storage result is only
            // logged.
            initRtcEngine(pContext, mLocalEgl.eglBaseContext, options, isMicPermited)

            initModules()

            RoomJNI.setContext(pContext)

            LoggingJNI.d(TAG,"WRITE_EXTERNAL_STORAGE privilege:$isWriteExternalStoragePermited, log dir: ${options.logPath}")
            LoggingJNI.d(TAG,"microphone permission:$isMicPermited")

            val intentFilter = IntentFilter()
            intentFilter.addAction(COM_ANDROID_INTENT_ACTION_CAMERA_WORKING)
            intentFilter.addAction(COM_ANDROID_INTENT_ACTION_CAMERA_NOT_WORKING)
            // This receiver is what later drives camera refreshes through mBroadcastObserver.
            // Android 14 refuses a receiver for broadcasts from outside the app without an export
            // flag, which exists from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
            } else {
                pContext.registerReceiver(mBroadcastReceiver, intentFilter)
            }
            LoggingJNI.d(TAG,"register system broadcast reveiver: ")
            mIsInited.set(true)
        }
    }

    fun resetEGLContext() {
        setEGLContext(mLocalEgl.eglBaseContext)
        setMediaCodecContext(mLocalEgl.eglBaseContext, mRemoteEgl.eglBaseContext)
    }

    private const val COM_ANDROID_INTENT_ACTION_CAMERA_WORKING = "com.android.intent.action.CAMERA_WORKING"
    private const val COM_ANDROID_INTENT_ACTION_CAMERA_NOT_WORKING = "com.android.intent.action.CAMERA_NOT_WORKING"

    /**
     * True once a CAMERA_WORKING broadcast has been handled, and cleared by CAMERA_NOT_WORKING;
     * the sequence WORKING, WORKING, NOT_WORKING, WORKING therefore causes two refreshes.
     */
    private var mBroadcastEventStateNotified = false

    private val mEngineLock = Object()

    private val lock = java.util.concurrent.locks.ReentrantLock()
    private val condition: Condition  = lock.newCondition()

    private val mBroadcastObserver = object : SystemBroadcastReceiver.ISystemBroadcastReceiverObserver {
        override fun OnReceive(context: Context?, intent: Intent) {
            // A broadcast whose action is null throws NullPointerException here, before any state
            // changes.
            LoggingJNI.d(TAG,"receive system broadcast msg: ${intent.action?:throw java.lang.NullPointerException()}")
            if (intent.action == COM_ANDROID_INTENT_ACTION_CAMERA_NOT_WORKING) {
                mBroadcastEventStateNotified = false
            } else if (intent.action == COM_ANDROID_INTENT_ACTION_CAMERA_WORKING) {
                if (mBroadcastEventStateNotified) {
                    LoggingJNI.d(TAG,"receive system broadcast msg: ${intent.action?:throw java.lang.NullPointerException()}, and ignoring")
                } else {
                    mBroadcastEventStateNotified = true
                    // When the engine is ready, the cameras are refreshed, switchCamera is called
                    // with -1, and the device observer, if one is set, is told that a camera named
                    // Camera 0 was added.
                    if (mIsInited.get()) {
                        LoggingJNI.d(TAG,"update cameras ")
                        DeviceJNI.updateCameras()
                        DeviceJNI.switchCamera(-1)
                        DeviceJNI.getDeviceObserver()?.onDeviceAdded(MaxDeviceInfo().apply {
                            name = "Camera 0"
                            type = MaxDeviceType.DEVICE_TYPE_CAMERA
                        })
                    } else {
                        // If the engine is not ready, the receiving thread waits at most 500 ms on
                        // condition and then only refreshes the camera list, with no switch and no
                        // observer call. An interrupt is printed, and the refresh still runs.
                        lock.withLock {
                            try {
                                condition.await(500, TimeUnit.MILLISECONDS)
                            } catch (ex: InterruptedException) {
                                ex.printStackTrace()
                            }
                            LoggingJNI.d(TAG,"update cameras after await")
                            DeviceJNI.updateCameras()
                        }
                    }
                }
            }
        }
    }

    /**
     * Declared after mBroadcastObserver because object properties initialize in order; if it were
     * declared earlier, it would be built with a null observer.
     */
    private val mBroadcastReceiver = SystemBroadcastReceiver(mBroadcastObserver)
}
