/*
 * Connects an NFC library (NfcApi) to Dart code over one MethodChannel and lets Dart decide
 * whether a scanned tag is read or written. An incoming intent goes to handleIntent, which asks
 * Dart for the mode. Read mode calls readNfc; write mode asks Dart for hotspot data, turns it into
 * an NfcBean and calls writeNfc. Progress, results and errors go back to Dart as channel calls.
 * The channel exists only after onFlutterEngineCreate, and every use of it is null-safe, so any
 * call made earlier is silently dropped.
 */
package com.example.nfc_helper

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.welrinor.nfclib.bean.ScreenNfcInfo
import com.evrebex.synevel.log.NLog
import com.welrinor.nfclib.NfcApi
import com.welrinor.nfclib.bean.NfcBean
import com.welrinor.nfclib.callback.INfcWriteListener
import com.welrinor.nfclib.status.NfcErrorCode
import com.welrinor.nfclib.api.NfcReadListener
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap

internal class NfcHelperApiImpl : NfcHelperApi {

    /**
     * Method names and map keys here must match the Dart side exactly; the hotspot keys are shared
     * by the read payload sent to Dart and the write map received from it.
     */
    companion object {
        private const val TAG = "NfcHelperApiImpl"

        /**
         * Same channel name that NfcHelperPlugin uses for its own channel.
         */
        private const val KEY_METHOD_CHANNEL_NFC = "com.cowork.nfc_helper"

        /**
         * The only replies to requestNfcModel that lead anywhere; any other reply leaves the
         * intent unhandled.
         */
        private const val NFC_MODEL_READ = "STATE_READ"
        private const val NFC_MODEL_WRITE = "STATE_WRITE"

        private const val KEY_HOTSPOT_APIP = "apIp"
        private const val KEY_HOTSPOT_NETIP = "netIp"
        private const val KEY_HOTSPOT_HIDE_IP = "hideIp"
        private const val KEY_HOTSPOT_SSID = "ssid"
        private const val KEY_HOTSPOT_PASSWORD = "password"
        private const val KEY_HOTSPOT_HIDE_SSID = "hideSsid"
        private const val KEY_HOTSPOT_HIDE_PASSWORD = "hidePassword"
        private const val KEY_HOTSPOT_PORT = "port"

        private const val KEY_NETINFO_IS_NEW_VERSION = "isNewVersion"
        private const val KEY_METHOD_IS_NFC_AVAILABLE = "isNfcAvailable"

        private const val KEY_METHOD_REQUEST_NFC_MODEL = "requestNfcModel"
        private const val KEY_METHOD_SCREEN_NFC_INFO = "screenNfcInfo"
        private const val KEY_METHOD_READ_NFC_LOADING = "readNfcLoading"
        private const val KEY_METHOD_READ_NFC_SUCCESS = "readNfcSuccess"
        private const val KEY_METHOD_READ_NFC_FAIL = "readNfcFail"

        private const val KEY_METHOD_REQUEST_NFC_WRITE_INFO = "requestNfcWriteInfo"
        private const val KEY_METHOD_WRITE_NFC_LOADING = "writeNfcLoading"
        private const val KEY_METHOD_WRITE_NFC_SUCCESS = "writeNfcSuccess"
        private const val KEY_METHOD_WRITE_NFC_FAIL = "writeNfcFail"

        private const val KEY_NFC_ERROR_CODE = "errorCode"
        private const val KEY_NFC_ERROR_MSG = "errorMsg"
    }

    /**
     * Main-looper handler, used for the delayed launch intent and for forwarding screen info to
     * Dart.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Set in initApi; until then it is null and is still passed as is to the foreground dispatch
     * calls.
     */
    private var activity: Activity? = null
    /**
     * Created in onFlutterEngineCreate; before that every outgoing call is skipped.
     */
    private var nfcChannel: MethodChannel? = null
    /**
     * Serves Dart-to-native calls. Only isNfcAvailable is answered, and it is true only when the
     * device supports NFC and NFC is switched on; every other method gets notImplemented.
     */
    private val methodHandler = MethodChannel.MethodCallHandler { call, result ->
        NLog.d(TAG, "MethodChannel: ${call.method}, ${call.arguments}")
        when (call.method) {
            KEY_METHOD_IS_NFC_AVAILABLE -> {
                val isNfcAvailable = NfcApi.getScreenNfc().isSupportNfc && NfcApi.getScreenNfc().isEnable
                result.success(isNfcAvailable)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Builds the NfcBean for a write from Dart's map. Absent or null text keys become empty
     * strings and other values are stringified, while port must be an Int or absent, giving 0. For
     * example, {ssid: "AP", port: 8080} gives ssid AP, port 8080 and all other fields empty.
     */
    private fun getNfcBean(map: HashMap<String, Any?>): NfcBean {
        val nfcBean = NfcBean()
        nfcBean.apIp = map[KEY_HOTSPOT_APIP]?.toString() ?: ""
        nfcBean.netIp = map[KEY_HOTSPOT_NETIP]?.toString() ?: ""
        nfcBean.hideIp = map[KEY_HOTSPOT_HIDE_IP]?.toString() ?: ""
        nfcBean.port = if (map[KEY_HOTSPOT_PORT] != null) map[KEY_HOTSPOT_PORT] as Int else 0
        nfcBean.ssid = map[KEY_HOTSPOT_SSID]?.toString() ?: ""
        nfcBean.password = map[KEY_HOTSPOT_PASSWORD]?.toString() ?: ""
        nfcBean.hideSsid = map[KEY_HOTSPOT_HIDE_SSID]?.toString() ?: ""
        nfcBean.hidePassword = map[KEY_HOTSPOT_HIDE_PASSWORD]?.toString() ?: ""
        NLog.d(TAG, "getNfcBean nfcBean: $nfcBean")
        return nfcBean
    }

    /**
     * Second round trip of write mode: asks Dart for the data and writes it using the same intent.
     * A null reply, an error or notImplemented ends the flow after logging.
     */
    private fun onWriteModel(intent: Intent) {
        nfcChannel?.invokeMethod(KEY_METHOD_REQUEST_NFC_WRITE_INFO, null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                NLog.d(TAG, "requestNfcWriteInfo success, hasData: ${result != null}")
                if (result != null) {
                    // The cast expects a map with String keys, as built on the Dart side.
                    val data = result as HashMap<String, Any?>
                    writeNfc(intent, getNfcBean(data))
                }
            }

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                NLog.d(TAG, "requestNfcWriteInfo error: $errorMessage, errorDetails: $errorDetails")
            }

            override fun notImplemented() {
                NLog.d(TAG, "requestNfcWriteInfo notImplemented")
            }
        })
    }

    /**
     * Reads only when the intent is non-null and the library accepts it as an NFC intent. The
     * listener callbacks become readNfcLoading, screenNfcInfo, readNfcSuccess or readNfcFail calls
     * to Dart.
     */
    private fun readNfc(intent: Intent?) {
        if (intent != null && NfcApi.getScreenNfc().isIntentSupportNfc(intent)) {
            NfcApi.getScreenNfc().readNfc(intent, object : NfcReadListener {
                override fun onSuccess(nfcBean: NfcBean?) {
                    NLog.d(TAG, "readNfc onSuccess: $nfcBean")
                    // Uses the same keys that getNfcBean reads, and a null bean gives empty
                    // strings. Port is sent as text, so 8080 becomes "8080", and a null bean gives
                    // "null".
                    val data = hashMapOf<String, Any?>()
                    data[KEY_HOTSPOT_APIP] = nfcBean?.apIp ?: ""
                    data[KEY_HOTSPOT_NETIP] = nfcBean?.netIp ?: ""
                    data[KEY_HOTSPOT_PORT] = nfcBean?.port.toString()
                    data[KEY_HOTSPOT_SSID] = nfcBean?.ssid ?: ""
                    data[KEY_HOTSPOT_PASSWORD] = nfcBean?.password ?: ""
                    data[KEY_HOTSPOT_HIDE_SSID] = nfcBean?.hideSsid ?: ""
                    data[KEY_HOTSPOT_HIDE_PASSWORD] = nfcBean?.hidePassword ?: ""
                    data[KEY_HOTSPOT_HIDE_IP] = nfcBean?.hideIp ?: ""
                    nfcChannel?.invokeMethod(KEY_METHOD_READ_NFC_SUCCESS, data)
                }

                override fun onFail(errorCode: NfcErrorCode?, errorMsg: String?) {
                    NLog.d(TAG, "readNfc onFail: $errorCode, $errorMsg")
                    val data = hashMapOf<String, Any?>()
                    // The error code is sent as the enum name, or null when absent.
                    data[KEY_NFC_ERROR_CODE] = errorCode?.name
                    data[KEY_NFC_ERROR_MSG] = errorMsg
                    nfcChannel?.invokeMethod(KEY_METHOD_READ_NFC_FAIL, data)
                }

                override fun onScreenNfcInfo(screenNfcInfo: ScreenNfcInfo?) {
                    super.onScreenNfcInfo(screenNfcInfo)
                    NLog.d(TAG, "readNfc onScreenNfcInfo: $screenNfcInfo")
                    val data = hashMapOf<String, Any?>()
                    data["maxSize"] = screenNfcInfo?.maxSize
                    data["nfcId"] = screenNfcInfo?.tagId
                    data["payloadSize"] = screenNfcInfo?.totalLength
                    data["url"] = screenNfcInfo?.url
                    data["pkgLists"] = screenNfcInfo?.dataList
                    // Only this callback hops to the main looper before invoking the channel.
                    mHandler.post {
                        nfcChannel?.invokeMethod(KEY_METHOD_SCREEN_NFC_INFO, data)
                    }
                }

                override fun onLog(log: String?) {
                    super.onLog(log)
                    NLog.d(TAG, "readNfc onLog: $log")
                }

                override fun onStart() {
                    super.onStart()
                    NLog.d(TAG, "readNfc onStart")
                    nfcChannel?.invokeMethod(KEY_METHOD_READ_NFC_LOADING, null)
                }
            })
        } else {
            NLog.d(TAG, "readNfc isIntentSupportNfc: false")
        }
    }

    /**
     * A null intent returns without logging, and an intent the library rejects is only logged.
     * Start, success and failure are reported to Dart as writeNfcLoading, writeNfcSuccess and
     * writeNfcFail, with failures carrying the code name and message.
     */
    private fun writeNfc(intent: Intent?, nfcBean: NfcBean) {
        if (intent != null) {
            if (NfcApi.getScreenNfc().isIntentSupportNfc(intent)) {
                NfcApi.getScreenNfc().writeNfc(intent, nfcBean, object : INfcWriteListener {
                    override fun onStart() {
                        super.onStart()
                        NLog.d(TAG, "writeNfc onStart")
                        nfcChannel?.invokeMethod(KEY_METHOD_WRITE_NFC_LOADING, null)
                    }

                    override fun onSuccess() {
                        NLog.d(TAG, "writeNfc onSuccess")
                        nfcChannel?.invokeMethod(KEY_METHOD_WRITE_NFC_SUCCESS, null)
                    }

                    override fun onFail(errorCode: NfcErrorCode, errorMsg: String) {
                        NLog.d(TAG, "writeNfc onFail: ${errorCode}, $errorMsg")
                        val data = hashMapOf<String, Any?>()
                        data[KEY_NFC_ERROR_CODE] = errorCode.name
                        data[KEY_NFC_ERROR_MSG] = errorMsg
                        nfcChannel?.invokeMethod(KEY_METHOD_WRITE_NFC_FAIL, data)
                    }

                    override fun onLog(log: String) {
                        super.onLog(log)
                        NLog.d(TAG, "writeNfc onLog: $log")
                    }
                })
            } else {
                NLog.d(TAG, "writeNfc isIntentSupportNfc: false")
            }
        }
    }

    /**
     * Entry point for each NFC intent: Dart is asked which mode it is in, and the reply picks read
     * or write. A null or unknown reply, an error or notImplemented leaves the intent unused, and
     * before the engine exists nothing is sent at all.
     */
    override fun handleIntent(intent: Intent) {
        nfcChannel?.invokeMethod(KEY_METHOD_REQUEST_NFC_MODEL, null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                NLog.d(TAG, "requestNfcModel: $result")
                if (result != null) {
                    when (result as String) {
                        NFC_MODEL_READ -> readNfc(intent)
                        NFC_MODEL_WRITE -> onWriteModel(intent)
                    }
                }
            }

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                NLog.d(TAG, "requestNfcModel error: $errorMessage, errorDetails: $errorDetails")
            }

            override fun notImplemented() {
                NLog.d(TAG, "requestNfcModel notImplemented")
            }
        })
    }

    /**
     * Must run before the lifecycle methods: it keeps the activity, hands it to NfcApi, enables
     * foreground NFC handling and configures the library with format enabled.
     */
    override fun initApi(activity: Activity, intent: Intent) {
        this.activity = activity
        NfcApi.inject(activity)
        NfcApi.getScreenNfc().makeActivityEnableForeground(activity)
        NfcApi.getScreenNfc().config("https://app.example", "com.example.mobile_app", null)
            .enableFormat(true)
        // Handle the launch intent after a short delay
        mHandler.postDelayed(
            {
                // If nfcChannel is still null when this runs, the launch intent is dropped.
                handleIntent(intent)
            }, 200
        )
    }

    /**
     * Binds the channel to this engine and installs methodHandler; without this step no intent is
     * ever handled.
     */
    override fun onFlutterEngineCreate(flutterEngine: FlutterEngine) {
        nfcChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, KEY_METHOD_CHANNEL_NFC)
        nfcChannel?.setMethodCallHandler(methodHandler)
    }

    /**
     * Detaches the handler and releases the library, while nfcChannel itself stays assigned.
     */
    override fun onFlutterEngineCleanUp(flutterEngine: FlutterEngine) {
        nfcChannel?.setMethodCallHandler(null)
        NfcApi.getScreenNfc().release()
    }

    /**
     * Turns foreground dispatch off while the activity is in the background; onResume turns it
     * back on.
     */
    override fun onPause() {
        NfcApi.getScreenNfc().disableForegroundDispatch(activity)
    }

    /**
     * Reapplies the foreground setup first, then enables dispatch.
     */
    override fun onResume() {
        NfcApi.getScreenNfc().makeActivityEnableForeground(activity)
        NfcApi.getScreenNfc().enableForegroundDispatch(activity)
    }

    /**
     * Any exception from the library's release is printed and swallowed rather than rethrown.
     */
    override fun release() {
        try {
            NfcApi.getScreenNfc().release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
