/*
 * Configures and starts a cloud screen-sharing session, and forwards session and local-connection
 * events to the app's listeners. A Builder collects settings, and its build() prepares logging and
 * the local ScreenShare instance, then hands itself to configSdk. configSdk stores the builder,
 * applies hosts and keys to Constants, initialises the MaxApiEngine singleton and posts a start
 * message to a private HandlerThread. On that thread the code fetches an access token, signs a
 * JWT, exchanges it for a service token and authenticates with MaxApiEngine. Authentication
 * results reach both the builder's listener and any retry listener, and room and local errors end
 * in showAirError, which disconnects and reports.
 */
package com.welrinor.airsdk.air

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Base64
import com.welrinor.airsdk.air.callback.AirConnectListener
import com.welrinor.airsdk.air.callback.ConnectCallback2
import com.evrebex.synevel.screensharesdk.ScreenShare
import com.evrebex.synevel.screensharesdk.common.bean.LinkCodeInfo
import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo
import com.evrebex.synevel.screensharesdk.common.utils.FileUtils
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.evrebex.synevel.screensharesdk.config.ScreenRequest
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo
import com.evrebex.synevel.screensharesdk.connection.linkcode.IAirConnectListener
import com.evrebex.synevel.screensharesdk.connection.linkcode.LinkCodeEnv
import com.welrinor.airsdk.Constants
import com.welrinor.airsdk.ScreenSdk
import com.welrinor.airsdk.air.bean.JwtUser
import com.welrinor.airsdk.air.bean.SdkEnv
import com.welrinor.airsdk.air.bean.TokenState
import com.welrinor.airsdk.air.delegate.connect.BaseScreenConnect
import com.welrinor.airsdk.air.delegate.mirror.AirMirror
import com.welrinor.airsdk.air.delegate.room.RoomDelegate
import com.welrinor.airsdk.air.net.HttpHolder
import com.welrinor.airsdk.air.net.api
import com.welrinor.airsdk.air.state.AirErrorCode
import com.welrinor.airsdk.air.state.EventType
import com.welrinor.airsdk.air.state.getAirCodeMsg
import com.welrinor.airsdk.utils.SpfUtils
import com.welrinor.airsdk.utils.errorMsg
import io.jsonwebtoken.SignatureAlgorithm
import java.io.File
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import com.welrinor.airsdk.air.jwt.JwtHelper
import altalor.com.fenranor.maxme.MaxApiEngine
import altalor.com.fenranor.maxme.MaxOption
import altalor.com.fenranor.maxme.MaxParameters
import altalor.com.fenranor.maxme.model.MaxPlatform
import retrofit2.HttpException

class AirServer {
    /**
     * Set only by configSdk and then read by retries, changeConfig and the mute and force flags;
     * it stays null until build() has run.
     */
    private var builder: Builder? = null
    /**
     * Counts 403 retries of scheduleToServer. configSdk resets it to 0 on each configuration.
     */
    private var tryCount = 0
    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null
    private var connectListener: AirConnectListener? = null
    /**
     * Set by retryConfigSdk and never cleared, so later results go to it as well as to the
     * builder's listener.
     */
    private var retryListener: ConnectCallback2? = null

    /**
     * Runs on the HandlerThread's looper, so the blocking execute() calls in scheduleToServer
     * never run on the caller's thread.
     */
    private val callback = Handler.Callback { msg ->
        when (msg.what) {
            MSG_START_SERVER -> {
                scheduleToServer()
            }

            // Each time it fires, it re-posts itself with the same delay carried in obj, so after
            // the first post from accessSdk it repeats at a fixed interval.
            MSG_CIRCLE_CHECK_EXPIRE -> {
                // 按相同间隔循环重发
                val delay = msg.obj as Long
                handler?.let {
                    val message = Message.obtain()
                    message.what = MSG_CIRCLE_CHECK_EXPIRE
                    message.obj = delay
                    it.sendMessageDelayed(message, delay)
                }
            }

            // Fires 5000 ms after the last WAIT_RECEIVER event.
            MSG_CHECK_IS_HAS_RECEIVER -> {
                RoomDelegate.checkIsHasReciever()
            }
        }
        true
    }

    companion object {
        private const val TAG = "AirServer"

        private const val MSG_START_SERVER = 0x1
        private const val MSG_CIRCLE_CHECK_EXPIRE = MSG_START_SERVER + 1

        //返回等待接收器
        private const val MSG_CHECK_IS_HAS_RECEIVER = MSG_START_SERVER + 2
        private const val FORBIDDEN = 403

        private const val TRY_AGAIN_COUNT = 5


        private const val UUID = "UUID"

        /**
         * Process-wide lazily created instance; the Builder is an inner class, so build() always
         * configures the AirServer that created it.
         */
        val instance: AirServer by lazy { AirServer() }

        /**
         * Lives in the companion, so every AirServer shares it. Only connectToService sets it,
         * from the authenticate result.
         */
        private var isConnected: Boolean = false
    }


    fun release() {
        // Uninitialises the engine only; the handler thread and stored builder are kept.
        MaxApiEngine.uninit()
    }

    fun addConnectListener(iConnectListener: AirConnectListener) {
        connectListener = iConnectListener
    }

    /**
     * Registered with RoomDelegate only after a successful authenticate in connectToService.
     */
    private val roomListener = object : RoomDelegate.IRoomListener {

        override fun onEvent(type: EventType) {
            when (type) {
                EventType.RECEIVER_EXIT -> {
                    mirrorDelegate().onServerExit()
                    connectListener?.onDisconnect(MaxApiEngine.room().getRoomInfo())
                }

                EventType.SELF_EXIT -> {
                    mirrorDelegate().exitBySelf()
                }

                EventType.WAIT_RECEIVER -> {
                    // Removing the pending check before re-posting means repeated WAIT_RECEIVER
                    // events push the single check back instead of stacking several.
                    handler?.run {
                        removeMessages(MSG_CHECK_IS_HAS_RECEIVER)
                        sendEmptyMessageDelayed(
                            MSG_CHECK_IS_HAS_RECEIVER,
                            5000
                        )
                    }
                }

                EventType.SINGLE_DISCONNECT -> {
                    showAirError(AirErrorCode.BROKEN_CONNECTION)
                }

                else -> {}
            }
        }

        override fun onError(errorCode: AirErrorCode) {
            showAirError(errorCode)
        }

        override fun onAirNetworkSignal(uuid: String, strength: Int) {
            connectListener?.onAirNetworkSignal(uuid, strength)
        }
    }

    /**
     * Returns an unapplied Builder; nothing is configured until its build() is called.
     */
    fun config(context: Context) = Builder(context)

    /**
     * Replays the last stored builder through configSdk. If build() never ran, builder is null and
     * the listener is never called.
     */
    internal fun retryConfigSdk(listener: ConnectCallback2) {
        retryListener = listener
        RLog.i(TAG, "retryConfigSdk: $builder")
        builder?.run {
            this@AirServer.configSdk(this)
        }
    }

    private fun configSdk(builder: Builder) {
        this.builder = builder
        registerLocalListener(builder.linkBean)
        // Generates and stores a random id only when none is saved, so the same id is reused
        // across configurations.
        val uuid = SpfUtils[UUID, ""] as String
        tryCount = 0
        if (uuid.isEmpty()) {
            val newId = java.util.UUID.randomUUID().toString()
            SpfUtils.put(UUID, newId)
        }
        // Must be set before any request is made on the handler thread.
        HttpHolder.OkHttpHolder.timeOut = builder.netTimeout
        // 初始化网络请求地址
        builder.sdkBean?.run {
            // Each field that is null keeps the value already in Constants.
            Constants.SDK_BASE_URL = sdkHost ?: Constants.SDK_BASE_URL
            Constants.SDK_APPKEY = appKey ?: Constants.SDK_APPKEY
            Constants.SDK_SECURITY = security ?: Constants.SDK_SECURITY
        }
        initMaxMEService(builder.context.applicationContext, builder.maxLog)
        // The thread is created once; later configurations reuse it and its handler.
        if (handlerThread == null) {
            handlerThread = HandlerThread(TAG).also {
                it.start()
                handler = Handler(it.looper, callback)
            }
        }
        // Every call, including retries, starts a new token exchange on the handler thread.
        handler?.sendEmptyMessage(MSG_START_SERVER)
    }


    // 获取accessToken
    private fun accessSdk(listener: ConnectCallback2?): String? {
        // A non-2xx response is turned into an HttpException, so HTTP errors and network
        // exceptions both end in the failure branch below.
        val kotlinResult = kotlin.runCatching {
            api.accessSdkToken(
                Constants.accessUrl,
                Constants.sdkClientKey,
                TokenState("airShareSdk")
            )
                // execute() hands HTTP errors back as responses; they fail this step as the
                // exceptions do.
                .execute().run { if (isSuccessful) body() else throw HttpException(this) }
        }
        // Null on failure, and possibly null on success if the body was empty.
        val result = kotlinResult.getOrNull()
        if (kotlinResult.isSuccess) {
            RLog.i(TAG, "accessSdk: $result")
            val expires = result?.expires_in?.toInt() ?: 0
            // Expiries of 100 or less, or a missing value, schedule nothing; for example 101 gives
            // a delay of 81 s.
            if (expires > 100) {
                // Only expiries above 100 schedule the loop, with a delay of expires minus 20 seconds,
                // e.g. 7200 gives 7180 s, converted to milliseconds for sendMessageDelayed.
                val refreshDelayMs = TimeUnit.SECONDS.toMillis(expires.toLong() - 20)
                val message = Message.obtain()
                message.what = MSG_CIRCLE_CHECK_EXPIRE
                message.obj = refreshDelayMs
                handler?.sendMessageDelayed(message, refreshDelayMs)
            }
        }
        // Reports the failure to both the passed listener and the retry listener, if set.
        kotlinResult.exceptionOrNull()?.run {
            RLog.e(TAG, "accessPinCodeToke fail: $this")
            listener?.onFail(this.toString())
            retryListener?.onFail(this.toString())
        }
        // Null when the request failed or the body carried no token, which stops scheduleToServer
        // early.
        return result?.access_token
    }

    /**
     * Chain: access token, then a signed JWT, then the JWT exchange for a service token, then
     * engine authentication; each step runs only if the previous one produced a value.
     */
    private fun scheduleToServer() {
        builder?.let { builder ->
            val token = accessSdk(builder.listener)
            token ?: return@let
            val kotlinResult = kotlin.runCatching {
                val jwtToken = jwtGenerate() ?: return@runCatching null
                // Reads the id stored by configSdk, with "screenSdk" used only if no id is saved.
                val uuid = SpfUtils[UUID, "screenSdk"] as String
                RLog.i(TAG, "timerToServer: $uuid")
                api.jwtAccess(
                    Constants.jwtUrl,
                    "Bearer $jwtToken",
                    JwtUser(uuid, builder.userImgUrl, builder.nikeName)
                ).execute().run {
                    RLog.i(TAG, "timerToServer: ${body()}")
                    if (isSuccessful) body() else throw HttpException(this)
                }
            }
            val result = kotlinResult.getOrNull()
            if (kotlinResult.isSuccess) {
                RLog.i(TAG, "jwt 认证成功")
                result?.access_token?.let {
                    connectToService(it, builder.nikeName, builder.listener)
                }
            }
            kotlinResult.exceptionOrNull()?.run {
                RLog.e(TAG, "timerToServer() called: $this")
                // tryCount++ compares before it increments, so 403s at counts 0 to 4 retry after
                // 1000 ms (five retries), and the sixth 403 or any other error goes to the
                // listeners.
                if (this is HttpException && this.code() == FORBIDDEN && tryCount++ < TRY_AGAIN_COUNT) {
                    handler?.sendEmptyMessageDelayed(MSG_START_SERVER, 1000)
                    RLog.i(TAG, "认证失败403，重试: $tryCount")
                } else {
                    builder.listener?.onFail(toString())
                    retryListener?.onFail(this.toString())
                }
            }
        }
    }


    /**
     * The return code of init is only logged. Success is decided solely by authenticate returning
     * code 0.
     */
    private fun connectToService(token: String, nikeName: String, listener: ConnectCallback2?) {
        val maxMeParam = MaxParameters().also {
            it.metricsSvr = Constants.metric
            it.server = Constants.conf
            it.siteID = Constants.account
            it.platform = MaxPlatform.PLATFORM_ANDROID_MOBILE
        }
        val maxMeEngine = MaxApiEngine
        val code = maxMeEngine.init(maxMeParam)
        val startTime = System.currentTimeMillis()
        val result = maxMeEngine.authenticate(token, nikeName)
        isConnected = result.code == 0
        RLog.d(
            TAG,
            "连接服务器: $code${result.msg} 错误码: ${result.code}"
        )
        if (isConnected) {
            // The listener is added to the object returned by updateConnectStatus, so room events
            // start only after a successful connection.
            RoomDelegate.updateConnectStatus(isConnected).addListener(roomListener)
            listener?.onSuccess()
            retryListener?.onSuccess()
        } else {
            listener?.onFail(result.errorMsg())
            retryListener?.onFail(result.errorMsg())
        }
    }

    //初始化MaxMEService
    private fun initMaxMEService(
        context: Context,
        logPath: String
    ) {
        try {
            // Exceptions are logged and swallowed, so configSdk goes on and the later
            // authentication reports any engine problem.
            MaxApiEngine.initSingleton(context, MaxOption().also {
                it.bEnableLog = true
                it.logPath = logPath
                //加密日志
                it.bEnableEncryptedLog = false
                //是否打印输出日志
                it.bEnableConsoleLog = false
                it.bExternalContentAudio = true
            })
            RLog.i(TAG, "initMaxMEService success ")
        } catch (e: Exception) {
            RLog.e(TAG, "initMaxMEService: $e")
        }
    }

    /**
     * Exposes the stored builder, null before the first build().
     */
    fun changeConfig() = builder

    // jwt 加密
    private fun jwtGenerate(): String? {
        val time = Date().time
        val claim = HashMap<String, Any>()
        claim["appKey"] = Constants.SDK_APPKEY
        // Issued-at in seconds, set 2 s back; for example a time of 1,000,000,500 ms gives
        // 1,000,000 - 2 = 999,998.
        claim["iat"] = (TimeUnit.MILLISECONDS.toSeconds(time)) - 2
        // The secret's bytes are URL-safe Base64 encoded, and the same encoded key both signs and
        // verifies.
        val base64Key = Base64.encodeToString(
            Constants.SDK_SECURITY.toByteArray(),
            Base64.URL_SAFE
        )
        val compact = JwtHelper.builder()
            .claims(claim)
            .header("typ", "JWT")
            .header("alg", "HS256")
            .sign(SignatureAlgorithm.HS256, base64Key).compact()
        // The token is parsed back as a check only; a failure is logged, and the token is still
        // returned.
        try {
            JwtHelper.parser().key(base64Key).parse(compact)
        } catch (e: Exception) {
            e.printStackTrace()
            RLog.e(TAG, "JWTGenerate: $e")
        }
        return compact
    }

    /**
     * Reports a disconnect with null connection info.
     */
    fun callAirDisconnect() {
        connectListener?.onDisconnect(null)
    }

    // 退出投屏
    fun showAirError(errorCode: AirErrorCode) {
        // Tears down the active connection before the error reaches the app, so the listener sees
        // an already-disconnected state.
        ScreenSdk.getConnectDelegate().disconnect()
        connectListener?.onError(errorCode.getAirCodeMsg(), errorCode.id)
    }

    // 注册本地连接监听
    private fun registerLocalListener(linkCodeEnv: LinkCodeEnv?) {
        // Local link-code events are routed to the connect delegate, which must be a
        // BaseScreenConnect or the casts throw.
        ScreenShare.getInstance().registerAirListener(linkCodeEnv, object : IAirConnectListener {
            override fun onConnectFail(info: LinkCodeInfo?, errorMsg: String?, errorCode: Int) {
                RLog.d(
                    TAG,
                    "ScreenShare onConnectFail() : info = $info, errorMsg = $errorMsg, errorCode = $errorCode"
                )
                (ScreenSdk.getConnectDelegate() as BaseScreenConnect).connectFail(
                    info,
                    errorMsg,
                    errorCode
                )
            }

            override fun onDisConnect(info: ConnectionInfo) {
                RLog.d(TAG, "ScreenShare onDisConnect() : info = $info")
                // Disconnects are forwarded only while the delegate reports a local connection.
                if ((ScreenSdk.getConnectDelegate() as BaseScreenConnect).isConnectToLocal()) {
                    connectListener?.onDisconnect(info)
                }
            }

            override fun onError(errorMsg: String?, errorCode: Int) {
                RLog.d(TAG, "ScreenShare onError() : s = $errorMsg, i = $errorCode")
                // Both network-loss codes are mapped to BROKEN_CONNECTION, and every other code is
                // passed on unchanged after disconnecting.
                if (errorCode == ErrorInfo.CRCP_BROKEN_CONNECTION.id || errorCode == ErrorInfo.CRCP_UNKNOWN_NET_ERROR.id) {
                    showAirError(AirErrorCode.BROKEN_CONNECTION)
                } else {
                    ScreenSdk.getConnectDelegate().disconnect()
                    connectListener?.onError(errorMsg, errorCode)
                }
            }

            override fun onSuccess(ssid: String) {
                RLog.d(TAG, "ScreenShare onSuccess() : ssid = $ssid")
                (ScreenSdk.getConnectDelegate() as BaseScreenConnect).connectSuccess(ssid)
            }
        })
    }

    /**
     * Throws ClassCastException if the mirror delegate is not an AirMirror.
     */
    private fun mirrorDelegate(): AirMirror {
        return ScreenSdk.getMirrorDelegate() as AirMirror
    }

    /**
     * Both flags fall back to false before any builder is stored.
     */
    internal fun isNeedMuteWhenMirror() = builder?.isNeedMute ?: false
    internal val isForceUseAir get() = builder?.forceUseAir ?: false

    val isConnectedServer: Boolean
        get() = isConnected


    inner class Builder(internal val context: Context) {
        internal var linkBean: LinkCodeEnv? = null
        internal var sdkBean: SdkEnv? = null
        internal var isNeedMute = false
        /**
         * Copied to HttpHolder.OkHttpHolder.timeOut in configSdk.
         */
        internal var netTimeout = 20L // 连接超时时间
        internal var nikeName = "ShareApi"
        private var screenRequest: ScreenRequest? = null
        internal var listener: ConnectCallback2? = null

        internal var userImgUrl: String? = null
        /**
         * Defaults to the context's cache directory when logPath() is never called.
         */
        private var logPath: String = context.cacheDir.path
        /**
         * Derived from logPath in build() and passed to initMaxMEService.
         */
        internal var maxLog: String = ""
        internal var forceUseAir: Boolean = false

        /**
         * Throws at once if a host is set without a trailing slash; a null host passes, since null
         * == false is false.
         */
        fun configLinkCodeEnv(linkCodeEnv: LinkCodeEnv) = apply {
            linkBean = linkCodeEnv
            linkCodeEnv.apply {
                if (linkCodeHost?.endsWith("/") == false) {
                    throw RuntimeException("linkCodeHost need end with /")
                }
                if (clientTokenHost?.endsWith("/") == false) {
                    throw RuntimeException("clientTokenHost need end with /")
                }
            }
        }

        /**日志存放路径*/
        fun logPath(logPath: String) = apply {
            this.logPath = logPath
        }

        /**
         * Same trailing-slash rule as configLinkCodeEnv, applied only to sdkHost.
         */
        fun configSdkEnv(sdkEnv: SdkEnv) = apply {
            sdkBean = sdkEnv
            sdkEnv.apply {
                if (sdkHost?.endsWith("/") == false) {
                    throw RuntimeException("sdkHost need end with /")
                }
            }
        }


        fun muteWhenMirror(isNeedMute: Boolean) = apply {
            this.isNeedMute = isNeedMute
        }

        fun netTimeout(netTimeout: Long) = apply {
            this.netTimeout = netTimeout
        }

        /**
         * 用户昵称
         */
        fun nikeName(nikeName: String) = apply {
            this.nikeName = nikeName
        }

        fun screenConfig(screenConfig: ScreenRequest) = apply {
            screenRequest = screenConfig
        }

        fun listener(listener: ConnectCallback2) = apply {
            this.listener = listener
        }

        fun userImageUlr(userImageUlr: String) = apply {
            this.userImgUrl = userImageUlr
        }

        fun forceUseAir(forceUseAir: Boolean) = apply {
            this.forceUseAir = forceUseAir
        }

        /**
         * 最后调用，其中会调用 ScreenShare.getInstance().init()
         */
        fun build() {
            // For example, a logPath of "cache" gives "cache/Logs/maxMe" on Android, where
            // File.separator is "/". The directory is created here before the engine writes to it.
            maxLog = logPath + File.separator + "Logs/maxMe"
            FileUtils.createOrExistsDir(maxLog)
            RLog.init(context, logPath)
            // ScreenShare is initialised before setConfig and before registerLocalListener in
            // configSdk, which both use its instance.
            ScreenShare.getInstance().init(context)
            screenRequest?.run {
                ScreenShare.getInstance().setConfig(this)
            }
            // Last step; every setter must be called before this, since later changes are not
            // applied until retryConfigSdk.
            configSdk(this)
        }
    }
}
