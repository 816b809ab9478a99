/*
 * Answers whether the connected receiver offers particular features. The service checks first
 * require ConnectManager.isConnected and then look for service types in the serverServices of the
 * CrcpManager singleton. The receiver-type checks read OS and UI-style properties from
 * DeviceInfoManager, and the config checks read a JSON feature config that is parsed into
 * FunConfig. Each check logs its result and keeps no state of its own, so a later call can give a
 * different answer once the connection or the device info changes.
 */
package com.evrebex.synevel.screensharesdk.config

import android.text.TextUtils
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager
import com.evrebex.synevel.mobile.protocol.newprotocol.ServiceType
import com.evrebex.synevel.screensharesdk.ConnectManager
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.evrebex.synevel.screensharesdk.device.DeviceInfoManager
import com.google.gson.Gson

class FunSupport {
    companion object {
        private const val TAG = "FunSupport"

        /**
         * Versions counted as TV builds when the receiver reports no UI style. They are compared
         * whole and ignoring case, so any version not listed exactly here is not treated as a TV.
         */
        private val TV_PUSHER_VERSION = arrayOf(
            "F.2.7.281.3",
            "F.2.7.285.6",
            "F.2.7.288.9",
            "F.2.7.289.10",
            "F.2.7.294.13",
            "F.2.7.297.15",
            "F.2.7.305.20",
            "F.2.7.313.28",
            "F.2.7.313.28",
            "F.2.7.319.32",
            "F.2.8.327.33",
            "F.2.8.328.34",
            "F.2.8.330.36",
            "F.2.8.341.45",
            "F.2.8.346.51",
            "F.2.8.357.63",

            "RC.3.4.790.92",
            "RC.3.4.822.114",
            "RC.3.4.824.115",
            "RC.3.4.827.117",
            "RC.3.4.845.132",
            "RC.3.4.889.164",
            "RC.3.4.907.174",
            "RC.3.4.940.194",
            "RC.3.5.1013.234",
            "RC.3.8.1311.31",
            "RC.3.8.1315.33",
            "RC.3.8.1317.34",
            "RC.3.8.1329.38",
            "RC.3.8.1510.83",
            "RC.3.9.1706.57",
            "RC.3.9.1764.70",
            "RC.3.10.1868.78",
            "RC.3.10.1938.89",
            "RC.3.10.2044.100",
            "RC.3.10.2055.102",
            "RC.3.12.2324.139",
            "RC.3.13.2787.188",
            "RC.3.13.2810.195",
            "RC.3.13.2945.216",
            )
    }

    /**
     * Builds a new Gson for each call. Any exception while reading or parsing the config is logged
     * and turned into null, and callers then fall back to their own defaults.
     */
    fun getShareConfig(deviceInfoManager: DeviceInfoManager): FunConfig? {
        val config: FunConfig?
        try {
            val receiverFunConfig = deviceInfoManager.getReceiverFunConfig()
            RLog.d(TAG, receiverFunConfig.toString())
            // Gson ignores JSON keys that have no matching FunConfig field, and it returns null
            // for null input.
            config = Gson().fromJson<FunConfig>(receiverFunConfig, FunConfig::class.java)
        } catch (e: Exception) {
            RLog.e(TAG, "getShareConfig error: ${e.message}")
            return null
        }
        return config
    }

    // 是否支持远控
    fun isSupportRemoteController(manager: ConnectManager): Boolean {
        // Both the controller service and the remote video service must be listed. Because &&
        // short-circuits, the service list is not read while disconnected.
        val support = manager.isConnected && CrcpManager.getInstance().serverServices.let { services ->
            services.contains(ServiceType.SERVICE_REMOTE_CONTROLLER) && services.contains(ServiceType.SERVICE_REMOTE_VIDEO)
        }
        RLog.d(TAG, "isSupportRemoteController: $support")
        return support
    }

    // 是否支持多媒体
    fun isSupportMedia(manager: ConnectManager): Boolean {
        // Here, and in the photo and mirror checks below, one service type decides the answer once
        // connected.
        val support = manager.isConnected && CrcpManager.getInstance().serverServices.contains(ServiceType.SERVICE_MEDIA)
        RLog.d(TAG, "isSupportMedia: $support")
        return support
    }

    // 是否支持相片
    fun isSupportPhoto(manager: ConnectManager): Boolean {
        val support = manager.isConnected && CrcpManager.getInstance().serverServices.contains(ServiceType.SERVICE_PHOTO)
        RLog.d(TAG, "isSupportPhoto: $support")
        return support
    }

    // 是否支持镜像
    fun isSupportMirror(manager: ConnectManager): Boolean {
        val support = manager.isConnected && CrcpManager.getInstance().serverServices.contains(ServiceType.SERVICE_MIRROR)
        RLog.d(TAG, "isSupportMirror: $support")
        return support
    }

    // 接收端是否为电视
    fun isTvReceiver(deviceInfoManager: DeviceInfoManager): Boolean {
        // A receiver that is not Android is never a TV. A non-empty UI style decides on its own by
        // comparing with UI_STYLE_TV, ignoring case. The version list is used only when the style
        // is empty: for example, an empty style with version "rc.3.9.1706.57" matches a listed
        // entry and gives true. A non-TV style gives false even when the version is listed.
        val support = deviceInfoManager.isAndroidOs() && run {
            var uiStyle = deviceInfoManager.getAndroidUiStyle()
            if (TextUtils.isEmpty(uiStyle)) {
                val receiverVersion = deviceInfoManager.getReceiverVersion()
                !TextUtils.isEmpty(receiverVersion) && TV_PUSHER_VERSION.any { it.equals(receiverVersion, true) }
            } else {
                uiStyle.equals(DeviceInfoManager.UI_STYLE_TV, true)
            }
        }
        RLog.d(TAG, "isTvReceiver: $support")
        return support
    }

    // 是否支持文件传输
    fun isSupportFileTransfer(manager: ConnectManager): Boolean {
        // The sender and receiver transfer services are both required.
        val support = manager.isConnected && CrcpManager.getInstance().serverServices.let { services ->
            services.contains(ServiceType.SERVICE_FILE_TRANSFER_SENDER) && services.contains(ServiceType.SERVICE_FILE_TRANSFER_RECEIVER)
        }
        RLog.d(TAG, "isSupportFileTransfer: $support")
        return support
    }

    // 是否支持应用管理
    fun isSupportAppManager(manager: ConnectManager, deviceInfoManager: DeviceInfoManager): Boolean {
        // Needs only a connection and an OS_NAME property equal to ANDROID, ignoring case. No
        // server service is checked.
        val support = manager.isConnected && deviceInfoManager.getProperty(DeviceInfoManager.OS_NAME).equals(DeviceInfoManager.ANDROID, true)
        RLog.d(TAG, "isSupportAppManager: $support")
        return support
    }

    // 接收端是否支持语音识别
    fun isSupportSpeechRecognition(deviceInfoManager: DeviceInfoManager): Boolean {
        // Each call reads and parses the config again. If the config is missing or cannot be read,
        // speech recognition counts as unsupported, which matches FunConfig's default of false.
        val support = this.getShareConfig(deviceInfoManager)?.speechRecognition ?: false
        RLog.d(TAG, "isSupportSpeechRecognition: $support")
        return support
    }

    // 接收端是否支持摄像头
    fun isSupportCamera(deviceInfoManager: DeviceInfoManager): Boolean {
        // Unlike speech recognition, a missing or unreadable config counts as camera support,
        // which matches FunConfig's default of true.
        val support = this.getShareConfig(deviceInfoManager)?.camera ?: true
        RLog.d(TAG, "isSupportCamera: $support")
        return support
    }
}
