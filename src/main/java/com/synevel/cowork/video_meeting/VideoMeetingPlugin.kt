/*
 * Bridges a Flutter method channel to a VideoMeetingApi implementation so Dart code can drive
 * video meetings. Calls from Dart arrive in onMethodCall, which unpacks named arguments with
 * defaults and forwards them to the API. Immediate operations reply at once, while asynchronous
 * ones reply when the API's callback supplies a code. Meeting-end and view minimize or resume
 * events travel the other way, through invokeMethod posted to the main thread. onAttachedToEngine
 * creates both the channel and the API, and onDetachedFromEngine unregisters the handler and
 * destroys the API.
 */
package com.synevel.cowork.video_meeting

import android.os.Handler
import android.os.Looper
import com.evrebex.synevel.log.NLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** VideoMeetingPlugin */
class VideoMeetingPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Assigned in onAttachedToEngine; every call goes through ?., so a null API turns each forwarded
   * call into a no-op.
   */
  private var videoMeetingApi: VideoMeetingApi? = null
  /**
   * Bound to the main looper so API callbacks, whatever thread they arrive on, reach invokeMethod
   * on the platform thread that Flutter channels require.
   */
  private val handler = Handler(Looper.getMainLooper())

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_NAME)
    channel.setMethodCallHandler(this)

    // The callback set here turns the API's three lifecycle events into outgoing channel calls
    // with no arguments.
    videoMeetingApi = VideoMeetingApiImpl(flutterPluginBinding.applicationContext).also {
      it.setCallback(object : VideoMeetingApi.Callback {
        override fun onMeetingEnd() {
          handler.post {
            channel.invokeMethod(METHOD_MEETING_END, null)
          }
        }

        override fun onViewMinimize() {
          handler.post {
            channel.invokeMethod(METHOD_VIEW_MINIMIZE, null)
          }
        }

        override fun onViewResume() {
          handler.post {
            channel.invokeMethod(METHOD_VIEW_RESUME, null)
          }
        }
      })
    }
  }

  /**
   * Each branch replies to result exactly once; callback branches defer the reply until the API
   * reports a code, so Dart's future waits for that operation.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    NLog.d(TAG, "onMethodCall name: ${call.method}, args: ${call.arguments}")

    when (call.method) {
      METHOD_INIT -> {
        // Missing or null arguments fall back to an empty string rather than failing the call.
        val token = call.argument<String>("token") ?: ""
        val baseUrl = call.argument<String>("base_url") ?: ""
        val nickname = call.argument<String>("nickname") ?: ""
        val avatar = call.argument<String>("avatar") ?: ""
        videoMeetingApi?.initSdk(token, baseUrl, nickname, avatar) { code ->
          result.success(code)
        }
      }
      METHOD_LOGOUT -> {
        videoMeetingApi?.logout()
        result.success(0)
      }
      METHOD_ENABLE_SCREEN_SHARE -> {
        // Unlike the other methods, this one expects the bare argument to be a Boolean, not a map;
        // any other type makes the cast throw.
        videoMeetingApi?.enableScreenShare(call.arguments as Boolean)
        result.success(0)
      }
      METHOD_IS_SCREEN_SHARING -> {
        // Replies with null if the API was never created.
        result.success(videoMeetingApi?.isScreenSharing())
      }
      METHOD_CREATE_MEETING -> {
        // Absent mute flags default to true, so a meeting starts with video and audio muted unless
        // Dart says otherwise.
        val muteVideo = call.argument<Boolean>("mute_video") ?: true
        val muteAudio = call.argument<Boolean>("mute_audio") ?: true
        val nickname = call.argument<String>("nickname") ?: ""
        val avatar = call.argument<String>("avatar") ?: ""
        videoMeetingApi?.createMeeting(muteVideo, muteAudio, nickname, avatar) { code ->
          result.success(code)
        }
      }
      METHOD_JOIN_MEETING -> {
        val meetingNo = call.argument<String>("meeting_no") ?: ""
        val muteVideo = call.argument<Boolean>("mute_video") ?: true
        val muteAudio = call.argument<Boolean>("mute_audio") ?: true
        val nickname = call.argument<String>("nickname") ?: ""
        val avatar = call.argument<String>("avatar") ?: ""
        videoMeetingApi?.joinMeeting(meetingNo, muteVideo, muteAudio, nickname, avatar) { code ->
          result.success(code)
        }
      }
      METHOD_OPEN_MEETING -> {
        videoMeetingApi?.openMeetingView()
        result.success(0)
      }
      METHOD_LEAVE_MEETING -> {
        videoMeetingApi?.leaveMeeting { code ->
          result.success(code)
        }
      }
      METHOD_DISMISS_MEETING -> {
        videoMeetingApi?.dismissMeeting { code ->
          result.success(code)
        }
      }
      METHOD_DISMISS_EXIST_MEETING -> {
        val sessionId = call.argument<String>("session_id") ?: ""
        videoMeetingApi?.dismissExistMeeting(sessionId) { code ->
          result.success(code)
        }
      }
      else -> {
        // Any method name not matched above is reported back to Dart as not implemented.
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    videoMeetingApi?.destroy()
  }

  companion object {
    private const val TAG = "VideoMeetingPlugin"
    /**
     * Must match the channel name used on the Dart side, or no calls reach this plugin.
     */
    private const val CHANNEL_NAME = "com.synevel.mobile.video_meeting"
    private const val METHOD_INIT = "init"
    private const val METHOD_ENABLE_SCREEN_SHARE = "enable_screen_share"
    private const val METHOD_IS_SCREEN_SHARING = "is_screen_sharing"
    private const val METHOD_LOGOUT = "logout"
    private const val METHOD_CREATE_MEETING = "create_meeting"
    private const val METHOD_OPEN_MEETING = "open_meeting_view"
    private const val METHOD_JOIN_MEETING = "join_meeting"
    private const val METHOD_LEAVE_MEETING = "leave_meeting"
    private const val METHOD_DISMISS_MEETING = "dismiss_meeting"
    private const val METHOD_DISMISS_EXIST_MEETING = "dismiss_exist_meeting"
    /**
     * These three names are sent from native code to Dart; the rest are received from Dart.
     */
    private const val METHOD_MEETING_END = "meeting_end"
    private const val METHOD_VIEW_MINIMIZE = "view_minimize"
    private const val METHOD_VIEW_RESUME = "view_resume"
  }
}
