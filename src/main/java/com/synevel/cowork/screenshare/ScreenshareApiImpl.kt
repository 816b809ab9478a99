/*
 * Puts a screen-sharing client behind the ScreenshareApi interface, using ScreenSdk for code-based
 * connections and mirroring and ScreenShare's connectManager for QR-code and NFC connections.
 * attachContext must come first, because init and nearly every other method read the lateinit
 * context. init configures the SDK from a key/value map and registers a receiver for permission
 * results. startScreenMirror opens RequestPermissionActivity, whose OK broadcast leads to
 * startScreenMirrorInternal. Connection and mirror events reach the single screenShareListener as
 * integer states.
 */
package com.synevel.cowork.screenshare

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import com.welrinor.airsdk.air.callback.AirConnectListener
import com.welrinor.airsdk.air.callback.ConnectCallback2
import com.evrebex.synevel.log.NLog
import com.evrebex.synevel.synevel_work_mobile.MainActivity
import com.evrebex.synevel.screensharesdk.ScreenShare
import com.evrebex.synevel.screensharesdk.ServerConnectCallback
import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo
import com.evrebex.synevel.screensharesdk.common.utils.GsonUtil
import com.evrebex.synevel.screensharesdk.config.ScreenRequest
import com.evrebex.synevel.screensharesdk.connection.ConnectType
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo
import com.evrebex.synevel.screensharesdk.connection.linkcode.LinkCodeEnv
import com.evrebex.synevel.screensharesdk.mirror.MirrorService
import com.welrinor.airsdk.ScreenSdk
import com.welrinor.airsdk.air.bean.SdkEnv
import com.welrinor.airsdk.air.delegate.mirror.IMirror
import com.welrinor.airsdk.air.delegate.connect.ConnectCallbacks
import java.io.File
import java.util.HashMap
import java.util.concurrent.Executors

class ScreenshareApiImpl : ScreenshareApi {

    companion object {
        private const val TAG = "ScreenshareApiImpl"

        private const val KEY_NETINFO_NETIP = "netIp"
        private const val KEY_NETINFO_APIP = "apIp"
        private const val KEY_NETINFO_PASSSWORD = "password"
        private const val KEY_NETINFO_HIDE_SSID = "hideSsid"
        private const val KEY_NETINFO_HIDE_PASSSWORD = "hidePassword"
        private const val KEY_NETINFO_SSID = "ssid"
        private const val KEY_NETINFO_PORT = "port"
        private const val KEY_NETINFO_IS_NEW_VERSION = "isNewVersion"
        private const val KEY_NETINFO_HIDE_IP = "hideIp"

        // 接收端的属性
        private const val KEY_PROPERTY_DEVICE_TYPE = "device_Type"


        /**
         * Values sent to onStateChanged. The same callback also receives
         * ERROR_WIFI_NO_INTERNET.id, so a listener has to tell that id apart from these three
         * states.
         */
        private const val STATE_DISCONNECTED = 0

        private const val STATE_CONNECTED = 1

        private const val STATE_SCREEN_SHARING = 2
    }

    /**
     * Used only by disconnect, so that the SDK disconnect call runs off the caller's thread. A
     * cached pool creates threads on demand.
     */
    private val executor = Executors.newCachedThreadPool()


    /**
     * Stays null until setScreenShareListener is called. Every use goes through ?., so events
     * raised before then are dropped.
     */
    private var screenShareListener: ScreenshareApi.ScreenShareListener? = null

    /**
     * Reading this before attachContext throws UninitializedPropertyAccessException. That covers
     * init, startScreenMirror, the Wi-Fi check and the mirror listener's service stop.
     */
    private lateinit var context: Context


    /**
     * Registered in init and unregistered in destroy. On API 33 and later it is not exported, so
     * only this app's broadcasts from RequestPermissionActivity reach it.
     */
    private val requestReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {


            when (intent?.action) {
                RequestPermissionActivity.REQUEST_PERMISSION_OK -> {
                    // The OK broadcast carries the capture result code and data as extras. These
                    // are passed on unchanged.
                    startScreenMirrorInternal(intent)
                }

                RequestPermissionActivity.REQUEST_PERMISSION_CANCEL -> {
                    screenShareListener?.onScreenShareCancelled()
                }

            }
        }

    }

    override fun attachContext(context: Context) {
        this.context = context
    }


    /**
     * A null config returns before any SDK setup, but init still registers the receiver. A missing
     * key turns into the text "null" inside the templates; for example, no tokenHost gives
     * "null/".
     */
    private fun initSdk(config: Map<String, String>?) {
        if (config == null) {
            return
        }

        val screenShareInstance = ScreenShare.getInstance()
        screenShareInstance.setContext(context)

        val builder = ScreenSdk.with(context)
            .nikeName("Nick Name")
            .logPath(File(context.cacheDir, "synevel-work-logs").absolutePath)


        val linkCodeEnv = LinkCodeEnv()
        // Each host gets a path appended: linkCodeHost "h" becomes "h/v3/work/", and tokenHost "h"
        // becomes "h/".
        linkCodeEnv.clientTokenHost = "${config["tokenHost"]}/"
        linkCodeEnv.linkCodeHost = "${config["linkCodeHost"]}/v3/work/"
        linkCodeEnv.linkId = config["linkId"]
        linkCodeEnv.linkSecurity = config["linkSecurity"]
        // 不需要检查token
        linkCodeEnv.checkToken = false

        val linkCodeBuilder = builder.configLinkCodeEnv(linkCodeEnv)


        val sdkEnv = SdkEnv()
        sdkEnv.sdkHost = "${config["sdkHost"]}/"
        // toString() on a missing value yields the string "null" rather than throwing.
        sdkEnv.appKey = config["appKey"].toString()
        sdkEnv.security = config["appSecurity"].toString()

        val builder2 = linkCodeBuilder.configSdkEnv(sdkEnv)
            .netTimeout(20L)
            .muteWhenMirror(true)

        val screenRequest = ScreenRequest()

        // 禁用蓝牙
        screenRequest.setEnableBluetooth(false)

        // 启用录音
        screenRequest.enableRecordAudio(true)

        screenRequest.setMirrorMute(true)

        screenRequest.setShowNotification(true, MainActivity::class.java)
        // build() applies every chained setting. The listener's onSuccess then switches the mirror
        // delegate to the speed-oriented content experience, and a failure is only logged.
        builder2
            .screenConfig(
                screenRequest
            )
            .listener(object : ConnectCallback2 {
                override fun onSuccess() {
                    NLog.d(TAG, "IAccessSdkListener, onSuccess: ")
                    // 设置速度体验
                    ScreenSdk.getMirrorDelegate().setContentShareExperience(IMirror.AirMirrorType.CONTENT_SPEED_EXPERIENCE)

                }

                override fun onFail(errorCode: String?) {
                    NLog.e(TAG, "IAccessSdkListener, onFail: $errorCode")
                }

            }).build()

        // Both a drop and an error on the connection report STATE_DISCONNECTED. Signal updates
        // defer to the interface's default.
        ScreenSdk.setConnectListener(object : AirConnectListener {
            override fun onAirNetworkSignal(signal: String?, level: Int) {
                super.onAirNetworkSignal(signal, level)
            }

            override fun onDisconnect(reason: Any?) {
                NLog.d(TAG, "connect listener, onDisconnect: $reason")
                screenShareListener?.onStateChanged(STATE_DISCONNECTED)
            }

            override fun onError(message: String?, code: Int) {
                NLog.d(TAG, "connect listener, onError: $message, $code")
                screenShareListener?.onStateChanged(STATE_DISCONNECTED)
            }

        })
    }

    /**
     * Uses the hidden SSID and password only when both are non-empty. For example, hideSsid "A"
     * with an empty hidePassword falls back to ssid and password. The AP IP follows the same
     * pattern: apIp, or hideIp when apIp is empty. A port that does not parse becomes 0.
     */
    private fun transformNfcBean(map: HashMap<String, String>): ConnectionInfo {
        val info = ConnectionInfo()
        if (TextUtils.isEmpty(map[KEY_NETINFO_HIDE_SSID]) || TextUtils.isEmpty(map[KEY_NETINFO_HIDE_PASSSWORD])) {
            info.setSsid(map[KEY_NETINFO_SSID] ?: "")
            info.setPassword(map[KEY_NETINFO_PASSSWORD] ?: "")
        } else {
            info.setSsid(map[KEY_NETINFO_HIDE_SSID] ?: "")
            info.setPassword(map[KEY_NETINFO_HIDE_PASSSWORD] ?: "")
        }

        info.setApIp((if (TextUtils.isEmpty(map[KEY_NETINFO_APIP])) map[KEY_NETINFO_HIDE_IP] else map[KEY_NETINFO_APIP]) ?: "")
        info.setPort(map[KEY_NETINFO_PORT]?.toIntOrNull() ?: 0)
        info.setVersion("new")
        info.setType(ConnectType.NFC_CODE)

        return info
    }

    /**
     * Mirror success moves the state to sharing (2). An error or a local exit returns to connected
     * (1) because the link itself remains. A server-side exit reports disconnected (0). Both kinds
     * of exit also stop the MirrorService foreground service.
     */
    private val mirrorListener: IMirror.MirrorListener = object : IMirror.MirrorListener {
        override fun onSuccess() {
            NLog.d(TAG, "mirror onSuccess: ")
            screenShareListener?.onStateChanged(STATE_SCREEN_SHARING)
        }

        override fun onError(message: String?) {
            NLog.d(TAG, "onError: $message")
            screenShareListener?.onStateChanged(STATE_CONNECTED)
        }

        override fun onSelfExit() {
            NLog.d(TAG, "onSelfExit: ")
            screenShareListener?.onStateChanged(STATE_CONNECTED)
            // 停止前台服务
            MirrorService.stopMe(context)
        }

        override fun onMirrorExitByServer() {
            super.onMirrorExitByServer()
            NLog.d(TAG, "onMirrorExitByServer: ")
            screenShareListener?.onStateChanged(STATE_DISCONNECTED)
            // 停止前台服务
            MirrorService.stopMe(context)
        }

    }

    /**
     * A null intent is ignored, and the result code defaults to 0 when the extra is absent. If the
     * connection is already gone, the permission result is dropped with no state change or
     * callback.
     */
    private fun startScreenMirrorInternal(intent: Intent?) {
        if (intent != null) {
            val code = intent.getIntExtra(RequestPermissionActivity.EXTRA_CODE, 0)
            val data = intent.getParcelableExtra<Intent>(RequestPermissionActivity.EXTRA_DATA)

            if (ScreenSdk.getConnectDelegate().isConnected) {
                val mirrorDelegate = ScreenSdk.getMirrorDelegate()
                mirrorDelegate.startScreenMirror(context, code, data)
                ScreenSdk.getMirrorDelegate().addMirrorListener(mirrorListener)
            }
        }
    }


    /**
     * Reports the receiver's IP and its device_Type property. Either one becomes an empty string
     * when it cannot be read.
     */
    private fun onLocalConnected(callback: ScreenshareApi.ConnectCallback) {
        val deviceType = getDeviceType()
        val deviceIP = getDeviceIP()

        callback.onLocalSuccess(deviceIP, deviceType)
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context.
     * The outcome arrives later through requestReceiver, not through a return value.
     */
    override fun startScreenMirror() {
        val intent = Intent(context, RequestPermissionActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Resulting state changes come through mirrorListener's callbacks, not from this call.
     */
    override fun stopScreenMirror() {
        val mirrorDelegate = ScreenSdk.getMirrorDelegate()
        mirrorDelegate.stopMirror()
    }

    /**
     * Any exception from the property lookup is swallowed into an empty string.
     */
    private fun getDeviceType(): String {
        return try {
            getProperty(KEY_PROPERTY_DEVICE_TYPE) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Yields an empty string when there is no connectManager or it has no IP.
     */
    private fun getDeviceIP(): String {
        return ScreenShare.getInstance().connectManager?.connectIp ?: ""
    }

    /**
     * On failure, the no-internet id is forwarded as a state and the caller's callback is not
     * invoked. Every other failure reports disconnected and then onFailed. On success, a LOCAL
     * type goes through onLocalConnected; any other type passes msg, or an empty string, to
     * onRemoteSuccess.
     */
    override fun connect(connectCode: String, callback: ScreenshareApi.ConnectCallback) {
        ScreenSdk.getConnectDelegate().connectByCode(connectCode, object : ConnectCallbacks.ConnectCallback2 {
            override fun onFail(errorCode: String?, errorNo: Int) {
                NLog.d(TAG, "connect onFail: $errorNo, $errorCode")

                if (errorNo == ErrorInfo.ERROR_WIFI_NO_INTERNET.id) {
                    screenShareListener?.onStateChanged(ErrorInfo.ERROR_WIFI_NO_INTERNET.id)
                } else {
                    screenShareListener?.onStateChanged(STATE_DISCONNECTED)
                    callback.onFailed(errorNo, errorCode)
                }
            }

            // Written fully qualified because the other SDK's ConnectType is imported under the
            // same simple name.
            override fun onSuccess(type: com.welrinor.airsdk.air.state.ConnectType?, msg: String?) {
                NLog.d(TAG, "connect onSuccess: $type, $msg")
                screenShareListener?.onStateChanged(STATE_CONNECTED)

                if (type == com.welrinor.airsdk.air.state.ConnectType.LOCAL) {
                    onLocalConnected(callback)
                } else {
                    callback.onRemoteSuccess(msg ?: "")
                }

            }

        })
    }

    /**
     * Fails at once with the not-enabled error and its string resource when Wi-Fi is off. Nothing
     * is attempted in that case.
     */
    override fun connectByQrcode(qrCode: String, callback: ScreenshareApi.ConnectCallback) {
        if (!isWifiEnabled()) {
            callback.onFailed(
                ErrorInfo.ERROR_WIFI_NOT_ENABLEED.id,
                context.getString(com.evrebex.synevel.mobile.modules.R.string.error_wifi_not_enabled),
            )
            return
        }
        ScreenShare.getInstance().connectManager?.connect(qrCode, true, object : ServerConnectCallback {
            override fun onSuccess(message: String?) {
                NLog.d(TAG, "connectByQrcode onSuccess: $message")
                screenShareListener?.onStateChanged(STATE_CONNECTED)
                onLocalConnected(callback)
            }

            override fun onError(message: String?, code: Int) {
                NLog.e(TAG, "connectByQrcode onError: $message, $code")
                // The error branches match connectByNfc, except that ERROR_WIFI_CONFIG_CHANGED
                // gets a fixed prompt instead of the SDK's message.
                if (code == ErrorInfo.ERROR_WIFI_NO_INTERNET.id) {
                    screenShareListener?.onStateChanged(ErrorInfo.ERROR_WIFI_NO_INTERNET.id)
                } else {
                    screenShareListener?.onStateChanged(STATE_DISCONNECTED)
                    if (code == ErrorInfo.ERROR_WIFI_CONFIG_CHANGED.id) {
                        callback.onFailed(code, "连接超时，请修改网络连接后重试")
                    } else {
                        callback.onFailed(code, message)
                    }

                }
            }

            // Wi-Fi sync progress is only logged and never reaches the caller.
            override fun onSyncWifi(message: String?) {
                NLog.d(TAG, "connectByQrcode onSyncWifi: $message")
            }

        })
    }

    /**
     * Performs the same Wi-Fi check as connectByQrcode. The NFC map is converted by
     * transformNfcBean before connecting, and success reports local device details.
     */
    override fun connectByNfc(nfcMap: HashMap<String, String>, callback: ScreenshareApi.ConnectCallback) {
        if (!isWifiEnabled()) {
            callback.onFailed(
                ErrorInfo.ERROR_WIFI_NOT_ENABLEED.id,
                context.getString(com.evrebex.synevel.mobile.modules.R.string.error_wifi_not_enabled),
            )
            return
        }
        ScreenShare.getInstance().connectManager?.connect(transformNfcBean(nfcMap), true, object : ServerConnectCallback {
            override fun onSuccess(message: String?) {
                NLog.d(TAG, "connect by NFC onSuccess: $message")
                screenShareListener?.onStateChanged(STATE_CONNECTED)

                onLocalConnected(callback)
            }

            override fun onError(message: String?, code: Int) {
                NLog.d(TAG, "connect by NFC onError: $message, $code")
                if (code == ErrorInfo.ERROR_WIFI_NO_INTERNET.id) {
                    screenShareListener?.onStateChanged(ErrorInfo.ERROR_WIFI_NO_INTERNET.id)
                } else {
                    screenShareListener?.onStateChanged(STATE_DISCONNECTED)
                    callback.onFailed(code, message)
                }
            }

            override fun onSyncWifi(message: String?) {
                NLog.d(TAG, "connect by NFC onSyncWifi: $message")
            }

        })
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    override fun setScreenShareListener(listener: ScreenshareApi.ScreenShareListener) {
        this.screenShareListener = listener
    }

    /**
     * The SDK is configured before the receiver is registered. Both steps need the context from
     * attachContext.
     */
    override fun init(config: Map<String, String>?) {
        initSdk(config)
        val filter = IntentFilter()
        filter.addAction(RequestPermissionActivity.REQUEST_PERMISSION_OK)
        filter.addAction(RequestPermissionActivity.REQUEST_PERMISSION_CANCEL)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(requestReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(requestReceiver, filter)
        }
    }

    /**
     * With a bean, the map is marked as new version and includes the hidden credentials; the SSID
     * is blanked when the AP is disabled (isApEnable false with ssid "X" gives ""). Without a
     * bean, the map is filled from ScreenShare's connectionInfo, isNewVersion is false, and no
     * hidden keys are set.
     */
    private fun judgeNetInfo(bean: NetBean?, hashMap: HashMap<String, Any>): HashMap<String, Any> {
        if (bean != null) {
            NLog.d(TAG, "judgeNetInfo new version", )
            hashMap[KEY_NETINFO_IS_NEW_VERSION] = true
            hashMap[KEY_NETINFO_APIP] = bean.apIp ?: ""
            hashMap[KEY_NETINFO_NETIP] = bean.netIp ?: ""
            hashMap[KEY_NETINFO_PORT] = bean.port
            hashMap[KEY_NETINFO_SSID] = if (!bean.isApEnable) "" else bean.ssid ?: ""
            hashMap[KEY_NETINFO_PASSSWORD] = bean.password ?: ""
            hashMap[KEY_NETINFO_HIDE_SSID] = bean.hideSsid ?: ""
            hashMap[KEY_NETINFO_HIDE_PASSSWORD] = bean.hidePassword ?: ""
        } else {
            val connectionInfo = ScreenShare.getInstance().connectionInfo
            hashMap[KEY_NETINFO_IS_NEW_VERSION] = false
            hashMap[KEY_NETINFO_APIP] = connectionInfo.getApIp() ?: ""
            hashMap[KEY_NETINFO_NETIP] = connectionInfo.ip ?: ""
            hashMap[KEY_NETINFO_PORT] = connectionInfo.port
            hashMap[KEY_NETINFO_SSID] = connectionInfo.ssid ?: ""
            hashMap[KEY_NETINFO_PASSSWORD] = connectionInfo.password ?: ""
        }
        return hashMap
    }


    /**
     * Returns an empty map when not connected or when the NetInfo property is empty. The legacy
     * fallback through judgeNetInfo(null) is used only when reading or parsing NetInfo throws.
     */
    override fun getReceiverNetInfo(): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        val connectDelegate = ScreenSdk.getConnectDelegate()
        if (!connectDelegate.isConnected) return hashMap
        try {
            val netInfo = ScreenShare.getInstance().deviceInfoManager.getProperty("NetInfo")
            if (!TextUtils.isEmpty(netInfo)) {
                val bean: NetBean = GsonUtil.GsonToBean(netInfo, NetBean::class.java)
                NLog.d(TAG, "getReceiverNetInfo: $bean",)
                return judgeNetInfo(bean, hashMap)
            }
        } catch (e: Exception) {
            NLog.d(TAG, "getReceiverNetInfo Exception: $e")
            return judgeNetInfo(null, hashMap)
        }
        return hashMap
    }

    private fun isWifiEnabled(): Boolean {
        // Reads the Wi-Fi state through the application context's WifiManager.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        return wifiManager.isWifiEnabled
    }


    /**
     * Both property methods pass straight through to ScreenShare's deviceInfoManager.
     */
    override fun setProperty(name: String?, value: String?): Boolean {
        return ScreenShare.getInstance().deviceInfoManager.setProperty(name, value)
    }

    override fun getProperty(name: String?): String? {
        return ScreenShare.getInstance().deviceInfoManager.getProperty(name)
    }

    /**
     * Returns before the disconnect happens. Inside the lambda, this is the ScreenshareApiImpl
     * instance, so overlapping disconnects run one at a time. The state event fires on a pool
     * thread, and only if a connection existed.
     */
    override fun disconnect() {
        executor.execute {
            synchronized(this) {
                try {
                    val connectDelegate = ScreenSdk.getConnectDelegate()
                    if (connectDelegate.isConnected) {
                        connectDelegate.disconnect()
                        screenShareListener?.onStateChanged(STATE_DISCONNECTED)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Any exception is swallowed. This includes unregisterReceiver throwing because init never
     * registered the receiver.
     */
    override fun destroy() {
        try {
            disconnect()
            ScreenSdk.release()
            context.unregisterReceiver(requestReceiver)
        } catch (_: Exception) {

        }
    }

    /**
     * Forcing also turns on isUseApConnect. Passing false clears only the force flag and leaves
     * isUseApConnect as it was.
     */
    override fun setIsForceUseNewApConfig(isForce: Boolean) {
        ScreenShare.getInstance().config.isForceUseNewApConfig = isForce
        if (isForce) {
            ScreenShare.getInstance().config.isUseApConnect = isForce
        }
    }

    /**
     * Does nothing when there is no connectManager.
     */
    override fun cancelConnectTaskAndRemoveNet() {
        ScreenShare.getInstance().connectManager?.cancelConnectTaskAndRemoveNet()
    }
}
