/*
 * Connects a Flutter method channel to one FenraNorApi created when the engine attaches, and
 * carries traffic both ways. Incoming calls are dispatched by method name to private handlers.
 * Each handler reads its arguments, calls the API, and replies through Result, either at once or
 * later from the API's completion lambda. SDK events go the other way: the callback set at attach
 * turns each event into a named call on the same channel. A registered platform view factory gives
 * Flutter the API's meeting view, and on detach the handler is cleared, the API destroyed and the
 * foreground service stopped.
 */
package com.synevel.cowork.fenranor

import android.content.Context
import android.content.Intent
import android.view.View
import com.evrebex.synevel.log.NLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Bridges the Flutter method channel to a FenraNorApi, and forwards SDK callbacks back to Dart
 * as channel method calls.
 */
class FenranorPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel
  /**
   * Set in onAttachedToEngine; the handlers and the view factory reach it with ?., so a null API
   * skips the SDK call.
   */
  private var fenraNorApi: FenraNorApi? = null

  /**
   * Every view this factory creates wraps the same meeting view owned by the API, and dispose does
   * nothing, so Flutter never tears that view down.
   */
  private val viewFactory = object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
      return object : PlatformView {
        override fun getView(): View? = fenraNorApi?.getMeetingView()

        override fun dispose() {}
      }
    }
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    NLog.d(TAG, "onAttachedToEngine: $flutterPluginBinding")
    // Each SDK event becomes a channel call carrying the event's value as the argument; events
    // with no data send null.
    fenraNorApi = FenraNorApiImpl(flutterPluginBinding.applicationContext).apply {
      setCallback(object : FenraNorApi.Callback {
        override fun onMuteChanged(micOn: Boolean) = channel.invokeMethod("mute_changed", micOn)

        override fun onScreenShareChanged(share: Boolean) = channel.invokeMethod("screenshare_changed", share)

        override fun onRoleChanged(role: Int) = channel.invokeMethod("role_changed", role)

        override fun onParticipantChanged(num: Int) = channel.invokeMethod("participant_changed", num)

        override fun onCancelInvite(id: String?) = channel.invokeMethod("cancel_invite", id)

        override fun onScreenOrientationChanged() = channel.invokeMethod("screen_orientation_changed", null)

        override fun onFullScreenChanged() = channel.invokeMethod("fullscreen_changed", null)

        override fun onEndUp() = channel.invokeMethod("on_endup", null)
      })
    }

    // Dart code must use this same view type string to embed the meeting view.
    flutterPluginBinding.platformViewRegistry.registerViewFactory(KEY_MEETING_VIEW, viewFactory)

    // Dart code must open a channel with this exact name, or its calls never reach onMethodCall.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, METHOD_CHANNEL_NAME)
    channel.setMethodCallHandler(this)
  }

  /**
   * A method name not listed below is answered with notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    NLog.d(TAG, "onMethodCall name: ${call.method}, args: ${call.arguments}")
    when (call.method) {
      "init" -> setup(call, result)
      "join_meeting" -> joinMeeting(call, result)
      "create_meeting" -> createMeeting(call, result)
      "leave_meeting" -> leaveMeeting(call, result)
      "mute_camera" -> muteCamera(call, result)
      "mute" -> mute(call, result)
      "screen_share" -> screenShare(call, result)
      "add_invite" -> addInviteItem(call, result)
      "remove_invite" -> removeInviteItem(call, result)
      "dismiss_meeting" -> dismissMeeting(call, result)
      "mute_all" -> muteAll(call, result)
      "destroy" -> destroy(call, result)
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    NLog.d(TAG, "onDetachedFromEngine: $binding")
    // Clearing the handler first means no further Dart call can reach the API while it is being
    // destroyed.
    channel.setMethodCallHandler(null)
    fenraNorApi?.destroy()
    val context = binding.applicationContext
    // The stop intent carries ACTION_STOP_FOREGROUND, and stopService asks the system to stop the
    // service.
    Intent(context, ForegroundService::class.java).apply {
      action = ForegroundService.ACTION_STOP_FOREGROUND
    }.let {
      context.stopService(it)
    }
  }

  private fun setup(call: MethodCall, result: Result) {
    val serverUrl = call.argument<String>("base_url")
    val userToken = call.argument<String>("token")
    val nickname = call.argument<String>("nickname")
    // Replies with whatever initSdk returns, or null when there is no API.
    result.success(fenraNorApi?.initSdk(serverUrl, userToken, nickname))
  }

  private fun joinMeeting(call: MethodCall, result: Result) {
    val enableMic = call.argument<Boolean>("enable_audio")
    val enableCamera = call.argument<Boolean>("enable_video")
    val inviteCode = call.argument<String>("meeting_code")
    // All three keys are required, because a missing one makes !! throw. The reply waits until the
    // SDK calls the completion lambda.
    fenraNorApi?.joinMeeting(inviteCode!!, enableMic!!, enableCamera!!) {
      result.success(it)
    }
  }

  private fun createMeeting(call: MethodCall, result: Result) {
    val enableMic = call.argument<Boolean>("enable_audio")
    val enableCamera = call.argument<Boolean>("enable_video")
    fenraNorApi?.createMeeting(enableMic!!, enableCamera!!) {
      result.success(it)
    }
  }

  private fun muteCamera(call: MethodCall, result: Result) {
    // The arguments are a bare Boolean rather than a map, so any other argument type makes the
    // cast throw.
    val mute = call.arguments as Boolean
    result.success(fenraNorApi?.muteCamera(mute))
  }

  private fun mute(call: MethodCall, result: Result) {
    val mute = call.arguments as Boolean
    result.success(fenraNorApi?.mute(mute))
  }

  private fun screenShare(call: MethodCall, result: Result) {
    val share = call.arguments as Boolean
    result.success(fenraNorApi?.screenShare(share))
  }

  private fun addInviteItem(call: MethodCall, result: Result) {
    val id = call.argument<String>("id")
    val name = call.argument<String>("name")
    val avatar = call.argument<String>("avatar")
    val isInviter = call.argument<Boolean>("is_inviter")
    fenraNorApi?.addInviteItem(id, name, avatar, isInviter)
    // The reply is always 0, sent right after the call, because addInviteItem gives no result.
    result.success(0)
  }

  private fun removeInviteItem(call: MethodCall, result: Result) {
    val id = call.argument<String>("id")
    fenraNorApi?.removeInviteItem(id)
    result.success(0)
  }

  private fun leaveMeeting(call: MethodCall, result: Result) {
    fenraNorApi?.leaveMeeting {
      result.success(it)
    }
  }

  private fun dismissMeeting(call: MethodCall, result: Result) {
    fenraNorApi?.dismissMeeting {
      result.success(it)
    }
  }

  private fun muteAll(call: MethodCall, result: Result) {
    val mute = call.arguments as Boolean
    fenraNorApi?.muteAll(mute) {
      result.success(it)
    }
  }

  private fun destroy(call: MethodCall, result: Result) {
    // Only the API is destroyed here; the channel and the fenraNorApi reference stay in place.
    fenraNorApi?.destroy()
    result.success(0)
  }

  companion object {
    private const val METHOD_CHANNEL_NAME = "com.cowork.fenranor"
    private const val KEY_MEETING_VIEW = "meeting_view"
    private const val TAG = "FenranorPlugin"
  }
}
