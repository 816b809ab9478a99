/*
 * Exposes MessageApi to Flutter on the com.cowork.message channel. Attaching creates a
 * MessageApiImpl from the application context and hooks its callback, so received text is sent to
 * Dart as msg_received. Dart then drives init, destroy and send_link_im_event through method
 * calls. Detaching clears the handler and destroys the backend.
 */
package com.synevel.cowork.message

import android.os.Handler
import android.os.Looper
import com.evrebex.synevel.log.NLog
import com.renvivex.imsdk.common.extend.toJson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class MessagePlugin : FlutterPlugin, MethodCallHandler {
    private val TAG = MessagePlugin::class.java.simpleName
    private var messageApi: MessageApi? = null

    private lateinit var channel : MethodChannel
    private val handler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.cowork.message")
        channel.setMethodCallHandler(this)

        messageApi = MessageApiImpl(flutterPluginBinding.applicationContext)
        messageApi?.setMessageCallback(object : MessageApi.MessageCallback {
            override fun onReceived(msg: String) {
                // Flutter requires invokeMethod to run on the platform main thread; posting to the
                // main looper meets that whatever thread the backend callback runs on.
                handler.post{
                    channel.invokeMethod("msg_received", msg)
                }
            }
        })
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        NLog.d(TAG, "onMethodCall name: ${call.method}, args: ${call.arguments}")
        when(call.method) {
            "init" -> {
                messageApi?.init(call.arguments<Map<String, String>>())
                // Replies true without waiting for or checking the outcome of init.
                result.success(true)
            }

            "destroy" -> {
                messageApi?.destroy()
                result.success(true)
            }

            "send_link_im_event" -> {
                // Missing keys fall back to an empty string or list rather than failing, and
                // message is turned into JSON text before sending. The Boolean from sendCommand is
                // returned as the result.
                val appId = call.argument<String>("app_id") ?: ""
                val uid = call.argument<String>("toUserId") ?: ""
                val platform = call.argument<ArrayList<Int>>("platform") ?: arrayListOf()
                val msg = call.argument<Any>("message").toJson()
                result.success(messageApi?.sendCommand(appId, uid, platform, msg))
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        messageApi?.destroy()
    }
}
