/*
 * Bridges a Flutter method channel to a ScreenshareApi instance, dispatching each Dart call by its
 * method name. Most calls run synchronously and reply 0, while the three connect variants reply
 * later through a ConnectCallback. State changes and cancellations reported by the API are posted
 * to the main thread and forwarded to Dart. Each state change also starts or stops
 * ForegroundService. onAttachedToEngine must run before any call arrives, because it creates the
 * channel, attaches the context and registers the listener.
 */
package com.synevel.cowork.screenshare

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.evrebex.synevel.log.NLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class ScreensharePlugin : FlutterPlugin, MethodCallHandler {

    companion object {
        private const val TAG = "ScreensharePlugin"
        private const val CHANNEL_NAME = "com.cowork.screenshare"
        private const val CODE_LOCAL_SUCCESS = 0
        private const val CODE_REMOTE_SUCCESS = 1
    }

    private lateinit var channel: MethodChannel
    /**
     * Created with the plugin object, so this one API instance serves every engine attachment
     * until destroy() is called on detach.
     */
    private val screenShareApi: ScreenshareApi = ScreenshareApiImpl()
    /**
     * Bound to the main looper so that listener events and connect replies reach the channel on
     * the main thread, whichever thread the API reports from.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        NLog.d(TAG, "onAttachedToEngine ")
        val context: Context = flutterPluginBinding.applicationContext
        // The context is attached before the channel exists, so the API is ready before any Dart
        // call can reach it.
        screenShareApi.attachContext(context)
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        screenShareApi.setScreenShareListener(object : ScreenshareApi.ScreenShareListener {
            override fun onStateChanged(state: Int) {
                handler.post {
                    channel.invokeMethod("state_changed", state)
                    // 开启/关闭前台服务
                    val intent = Intent(context, ForegroundService::class.java)
                    // Only state 0 stops the service and any other value starts it; for example,
                    // state 2 sends ACTION_START_FOREGROUND.
                    intent.action = if (state == 0) {
                        ForegroundService.ACTION_STOP_FOREGROUND
                    } else {
                        ForegroundService.ACTION_START_FOREGROUND
                    }
                    try {
                        // Both actions go through startService. Any exception is discarded, and by
                        // then Dart has already been told the new state.
                        context.startService(intent)
                    } catch (ignore: Exception) {
                    }
                }
            }

            override fun onScreenShareCancelled() {
                handler.post {
                    channel.invokeMethod("screenshare_cancelled", null)
                }
            }

        })
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        NLog.d(TAG, "onDetachedFromEngine: ")
        // The handler is cleared first so that no new Dart calls reach the API while it is being
        // destroyed.
        channel.setMethodCallHandler(null)
        screenShareApi.destroy()
        // 关闭前台服务
        val applicationContext = binding.applicationContext
        val intent = Intent(applicationContext, ForegroundService::class.java)
        intent.action = ForegroundService.ACTION_STOP_FOREGROUND
        try {
            // Here the service is stopped directly with stopService rather than by sending the
            // stop action through startService.
            applicationContext.stopService(intent)
        } catch (ignore: Exception) {
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        NLog.d(TAG, "onMethodCall name: ${call.method}, args: ${call.arguments}")
        when (call.method) {
            "init" -> {
                // The whole argument object is read as a string-to-string map and handed to the
                // API unchanged.
                screenShareApi.init(call.arguments<Map<String, String>>())
                result.success(0)
            }
            "cancel_connect_task_and_remove_net" -> {
                screenShareApi.cancelConnectTaskAndRemoveNet()
                result.success(0)
            }

            "set_is_force_use_new_ap_config" -> {
                // Only an explicit true enables the setting; a missing or null argument passes
                // false.
                screenShareApi.setIsForceUseNewApConfig(
                    call.argument<Boolean>("is_force_use_new_ap_config") == true
                )
                result.success(0)
            }

            "disconnect" -> {
                screenShareApi.disconnect()
                result.success(0)
            }

            "connect" -> connect(call, result)

            "start_screenshare" -> {
                screenShareApi.startScreenMirror()
                result.success(0)
            }

            "stop_screenshare" -> {
                screenShareApi.stopScreenMirror()
                result.success(0)
            }
            "set_property" -> {
                val key = call.argument<String>("key")
                val value = call.argument<String>("value")
                // Key and value are null when Dart omits them, and setProperty's return value
                // becomes the reply.
                result.success(screenShareApi.setProperty(key, value))
            }

            "get_property" -> {
                val key = call.argument<String>("key")
                result.success(screenShareApi.getProperty(key))
            }

            "connect_qrcode" -> connect(call, result)

            "connect_nfc" -> connect(call, result)

            "get_receiver_net_info" -> result.success(screenShareApi.getReceiverNetInfo())

            else -> result.notImplemented()
        }

    }

    /**
     * The Result is not answered here; each callback method wraps its outcome in a map and replies
     * through sendConnectResult.
     */
    private fun connect(call: MethodCall, result: Result) {
        val connectCallback = object : ScreenshareApi.ConnectCallback {
            override fun onFailed(code: Int, message: String?) {
                // A failure carries the API's own code, while success uses 0 for local and 1 for
                // remote, with ip/device_type or user_id added.
                val connectResult = mapOf("code" to code, "message" to message)
                sendConnectResult(result, connectResult)
            }

            override fun onLocalSuccess(ip: String, deviceType: String) {
                val connectResult = mapOf(
                    "code" to CODE_LOCAL_SUCCESS,
                    "ip" to ip,
                    "device_type" to deviceType,
                )
                sendConnectResult(result, connectResult)
            }

            override fun onRemoteSuccess(userId: String) {
                val connectResult = mapOf("code" to CODE_REMOTE_SUCCESS, "user_id" to userId)
                sendConnectResult(result, connectResult)
            }

        }
        // The same method name used for dispatch selects the source: "connect_code", "qrcode", or
        // the whole argument map for NFC. A null argument skips the API call.
        when (call.method) {
            "connect" -> call.argument<String>("connect_code")
                ?.let { screenShareApi.connect(it, connectCallback) }

            "connect_qrcode" -> call.argument<String>("qrcode")
                ?.let { screenShareApi.connectByQrcode(it, connectCallback) }

            "connect_nfc" -> call.arguments?.let {
                // Unchecked cast; the NFC arguments are expected to arrive as a HashMap of
                // strings.
                screenShareApi.connectByNfc(it as HashMap<String, String>, connectCallback)
            }
        }
    }

    /**
     * Posts the reply to the main thread, and prints any exception from result.success rather than
     * passing it back to the callback's caller.
     */
    private fun sendConnectResult(result: Result, connectResult: Map<*, *>) {
        handler.post {
            try {
                result.success(connectResult)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
