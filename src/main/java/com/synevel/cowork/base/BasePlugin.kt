/*
 * Bridges Flutter and Android for the base channel: method calls on one channel are answered here,
 * and a system broadcast is relayed to Dart over a second log channel. Attaching to the engine
 * builds both channels, stores the application context and registers the broadcast receiver.
 * Detaching clears the call handler and unregisters that receiver. The only supported call is app
 * installation, and its result goes straight back to Dart.
 */
package com.synevel.cowork.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.evrebex.synevel.log.NLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class BasePlugin : FlutterPlugin, MethodCallHandler {

    companion object {
        private const val TAG = "BasePlugin"
        // 与flutter对接的MethodChannel， 需要Android和flutter保存一致
        private const val KEY_METHOD_CHANNEL = "com.synevel.mobile.cowork"
        /**
         * Channel used only to push a send_log request from native code to Dart; no handler is set
         * on it.
         */
        private const val KEY_LOG_CHANNEL = "com.synevel.mobile.cowork.log"
        private const val KEY_METHOD_INSTALL_APP = "install_app"
    }
    private lateinit var channel: MethodChannel
    private lateinit var logChannel: MethodChannel
    private lateinit var context: Context

    /**
     * Each matching broadcast becomes a send_log call on the log channel with no arguments; the
     * intent's content is ignored.
     */
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            logChannel.invokeMethod("send_log", null)
        }
    }


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, KEY_METHOD_CHANNEL)
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
        // Registered on the application context and unregistered only in onDetachedFromEngine, so
        // the receiver lives exactly as long as the engine binding.
        // Android 14 refuses a receiver for broadcasts from outside the app without an export
        // flag, which exists from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, IntentFilter("com.evrebex.synevel.work.SEND_LOG"), Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter("com.evrebex.synevel.work.SEND_LOG"))
        }

        logChannel = MethodChannel(flutterPluginBinding.binaryMessenger, KEY_LOG_CHANNEL)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        context.unregisterReceiver(receiver)
    }
    override fun onMethodCall(call: MethodCall, result: Result) {
        NLog.d(TAG, "MethodChannel: ${call.method}, ${call.arguments}")
        // The arguments must be a single String; anything else, including null, makes the cast
        // throw. The value AppUtil.installApp returns becomes the Dart result, and every other
        // method name is reported as not implemented.
        if(call.method == KEY_METHOD_INSTALL_APP) {
            result.success(AppUtil.installApp(context, call.arguments as String))
        } else {
            result.notImplemented()
        }
    }
}
