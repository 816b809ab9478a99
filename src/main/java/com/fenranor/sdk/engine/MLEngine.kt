/*
 * Owns the SDK's engines through one shared instance obtained from getMLEngine. initMaxME must run
 * first: it stores the context and initializes the MaxApiEngine singleton, and without that
 * context the mediaEngine and meetingEngine getters throw. Each engine and the call socket are
 * created on first request and then reused, built from the executors and server URL held in
 * MLComponentCenter.app. unInitMaxMe tears all of them down, clears the shared instance and
 * uninitializes MaxApiEngine.
 */
package com.fenranor.sdk.engine

import android.content.Context
import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxOption
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.engine.media.MediaEngine
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.engine.meeting.MeetingEngine
import com.fenranor.sdk.network.call.CallEngine
import com.fenranor.sdk.socket.CallSocket
import com.fenranor.sdk.socket.CallSocketCallback

class MLEngine {

    private var mContext: Context? = null
    private var mCallEngine: CallEngine? = null
    private var mMediaEngine: MediaEngine? = null
    private var mMeetingEngine: MeetingEngine? = null
    private var mCallSocket: CallSocket? = null


    fun initMaxME(context: Context, options: MaxOption) {
        mContext = context
        MaxApiEngine.initSingleton(context, options)
    }

    /**
     * Each engine is de-initialized before its reference is dropped, and MaxApiEngine is
     * uninitialized last, after the socket stops; clearing mEngine makes the next getMLEngine call
     * build a fresh instance.
     */
    fun unInitMaxMe() {
        mMeetingEngine?.deInitEngine()
        mMediaEngine?.deInitEngine()
        mCallEngine?.deInitEngine()
        mMeetingEngine = null
        mMediaEngine = null
        mEngine = null
        mCallEngine = null
        stopCallSocket()
        mCallSocket = null
        mContext = null
        MaxApiEngine.uninitSingleton()
    }

    /**
     * 对外提供MediaEngine 支持，注意initSDK 之前不可以调用该入口
     * @throws Exception
     */
    val mediaEngine: IMediaEngine get() {
        if (mContext == null) {
            throw  Exception("mediaEngine not initMaxME")
        } else if (mMediaEngine == null) {
            val serviceThread = MLComponentCenter.app!!.appInfo.mExecutorService
            val workerThread = MLComponentCenter.app!!.appInfo.mWorkerExecutorService
            // Created once with both executors from the app info; later reads return this same
            // instance without calling initEngine again. The !! on app fails with a null-pointer
            // exception if no app is registered.
            mMediaEngine = MediaEngine(mContext!!, serviceThread, workerThread)
            mMediaEngine!!.initEngine()
        }

        return mMediaEngine!!
    }

    /**
     * 对外提供CallEngine 支持，注意initSDK 之前不可以调用该入口
     * @throws Exception
     */
    @Throws(Exception::class)
    fun getCallEngine(userId: String, accessToken: String): CallEngine {
        // The instance is reused across calls, but init runs on every call, so each call passes in
        // the current token and user id.
        if (mCallEngine == null) {
            mCallEngine = CallEngine()
        }
        // A non-empty server URL u yields u + "/rsc"; a null or empty URL yields "", which leads
        // to the exception below.
        val nameSpace = MLComponentCenter.app?.appInfo?.mServerUrl?.takeIf { it.isNotEmpty() }?.let { it + NAME_SPACE } ?: ""
        if (nameSpace.isEmpty()) {
            throw Exception("you have not sdk authenticate")
        } else {
            mCallEngine?.init(nameSpace, accessToken, userId)
        }
        return mCallEngine!!
    }

    /**
     * 对外提供MeetingEngine 支持，注意initSDK 之前不可以调用该入口
     * @throws Exception
     */
    val meetingEngine: IMeetingEngine get() {
        val namespace = (MLComponentCenter.app?.appInfo?.mServerUrl + NAME_SPACE)
        if (mContext == null || namespace.isEmpty()) {
            throw Exception("meetingEngine not initMaxME")
        } else if (mMeetingEngine == null) {
            val serviceThread = MLComponentCenter.app!!.appInfo.mExecutorService
            val workerThread = MLComponentCenter.app!!.appInfo.mWorkerExecutorService
            mMeetingEngine = MeetingEngine(mContext!!, serviceThread, workerThread)
            // Receives two URLs derived from the server URL, one ending in /rsc and one ending in
            // /metrics.
            mMeetingEngine?.init(namespace, MLComponentCenter.app?.appInfo?.mServerUrl + METRICS)
        }

        return mMeetingEngine!!
    }


    @Throws(Exception::class)
    fun connectCallSocket(accessToken: String, userId: String, listener: CallSocketCallback) {
        if (mCallSocket == null) {
            mCallSocket = CallSocket()
        }
        val nameSpace = MLComponentCenter.app?.appInfo?.mServerUrl?.takeIf { it.isNotEmpty() }?.let { it + NAME_SPACE } ?: ""
        if (nameSpace.isEmpty()) {
            throw Exception("you have not sdk authenticate")
        } else {
            mCallSocket?.startCallSocket(nameSpace, accessToken, userId)
        }
        // The listener is set after startCallSocket returns and is replaced on each call.
        mCallSocket?.setCallListener(listener)
    }

    fun stopCallSocket() {
        // The listener is cleared before the socket is stopped.
        mCallSocket?.setCallListener(null)
        mCallSocket?.stopCallSocket()
    }

    companion object {
        private var mEngine: MLEngine? = null

        //悬浮窗X坐标
        var lastMeetingPositionX = -1

        //悬浮窗Y坐标
        var lastMeetingPositionY = -1

        var mFloatMeetingButtonMarginBottom = 0f
            private set

        var mFloatMeetingButtonWidth = 0f
        private const val TAG = "MLEngine"

        private const val NAME_SPACE = "/rsc"

        private const val METRICS = "/metrics"

        /**
         * Returns the stored instance, or creates one and stores it through apply.
         */
        fun getMLEngine() = mEngine ?: MLEngine().apply {
            mEngine = this
        }

    }


}
