/*
 * Wraps the MLApi meeting SDK behind VideoMeetingApi. Construction initializes the SDK, routes its
 * leave events to the registered Callback, and listens for a local broadcast that backs out of the
 * meeting screen. Create and join share one result builder: it turns SDK codes into a JSON string,
 * opens the meeting screen on success, and saves the room number and session id in DataManager so
 * a later in-meeting reply can report them. The dismiss and leave calls reduce SDK results to a
 * Boolean. destroy only unregisters the receiver, while logout is a separate SDK call.
 */
package com.synevel.cowork.video_meeting

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evrebex.synevel.log.NLog
import com.fenranor.sdk.api.MLApi
import com.fenranor.sdk.api.callback.DismissOtherMeetingCallback
import com.fenranor.sdk.api.callback.MLCallback
import com.fenranor.sdk.model.app.MLOptions
import com.fenranor.sdk.model.meeting.MLRoomInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.user.LeaveType
import org.json.JSONObject
import java.io.File

class VideoMeetingApiImpl(var context: Context) : VideoMeetingApi {

    private val dataManager: DataManager = DataManager.getInstance(context)
    /**
     * Null until setCallback runs, so leave events that arrive earlier are dropped by the safe
     * calls.
     */
    private var callback: VideoMeetingApi.Callback? = null

    // Must be initialized before the init block registers it
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only the DESTROY action acts. It passes the outer instance's context to onBackPressed,
        // not the context given to the receiver.
        override fun onReceive(context: Context?, intent: Intent?) {
            NLog.d(TAG, "onReceive: ${intent?.action}")
            if (intent?.action == "com.synevel.cowork.video_meeting.DESTROY") {
                MLApi.onBackPressed(this@VideoMeetingApiImpl.context)
            }
        }
    }

    /**
     * The SDK is initialized before its leave callback is set, and the receiver is registered
     * last.
     */
    init {
        val options = MLOptions().apply {
            enableLog = true
            logPath = File(context.cacheDir, "synevel-work-logs").absolutePath
            enableConsoleLog = false
            showZoomOutIcon = true
            showFloatMeetingView = false
        }
        // The cast throws ClassCastException unless the constructor was given the Application
        // context.
        MLApi.init(context as Application, options)
        MLApi.setLeaveCallBack {
            NLog.d(TAG, "leaveCallback: $it")
            // A back-type leave means the view was minimized and the meeting goes on; every other
            // leave type is reported as the meeting ending.
            if (it == LeaveType.TYPE_BACK) {
                callback?.onViewMinimize()
            } else {
                callback?.onMeetingEnd()
            }
        }

        LocalBroadcastManager.getInstance(context).apply {
            registerReceiver(receiver, IntentFilter("com.synevel.cowork.video_meeting.DESTROY"))
        }
    }

    /**
     * The JSON's msg field is filled from the SDK's data value, while the SDK's own msg text is
     * only logged.
     */
    override fun initSdk(token: String, baseUrl: String, nickname: String, avatar: String, onResult: (String) -> Unit) {
        MLApi.authenticate(baseUrl, token, nickname, avatar, object : MLCallback<String> {
            override fun onResult(code: Int, msg: String, data: String?) {
                NLog.d(TAG, "authenticate onResult: $code, $msg, $data")
                onResult.invoke(JSONObject().apply {
                    put(KEY_CODE, code)
                    put(KEY_MSG, data)
                }.toString())
            }
        })
    }

    /**
     * Every reply carries the code, and the code picks the extra fields. For example, code 0 with
     * room number A and id B yields code, session_id B, meeting_no A and endpoint_id. Android's
     * JSONObject.put drops a key whose value is null, so a null data object leaves only the code.
     */
    private fun meetingCallback(method: String, onResult: (String) -> Unit): MLCallback<MLRoomInfo> {
        return object : MLCallback<MLRoomInfo> {
            override fun onResult(code: Int, msg: String, data: MLRoomInfo?) {
                NLog.d(TAG, "$method onResult: $code, $msg, ${data?.roomNo}, ${data?.id}, ${data?.isRejoin}")
                onResult.invoke(JSONObject().apply {
                    put(KEY_CODE, code)
                    when (code) {
                        CODE_OK -> {
                            // Runs inside apply, so the meeting screen starts before onResult
                            // receives the JSON.
                            openMeetingView()
                            put(KEY_SESSION_ID, data?.id)
                            put(KEY_MEETING_NO, data?.roomNo)
                            put(KEY_ENDPOINT_ID, data?.endPointId)
                            dataManager.putData(KEY_MEETING_NO, data?.roomNo)
                            dataManager.putData(KEY_SESSION_ID, data?.id)
                        }

                        CODE_IN_MEETING -> {
                            // Reads the values stored by the last successful create or join,
                            // falling back to empty strings if none were stored.
                            val meetingNo = dataManager.getData(KEY_MEETING_NO, "")
                            val sessionId = dataManager.getData(KEY_SESSION_ID, "")
                            put(KEY_MEETING_NO, meetingNo)
                            put(KEY_SESSION_ID, sessionId)
                        }

                        CODE_MEETING_EXIST -> {
                            put(KEY_MEETING_NO, data?.roomNo)
                            put(KEY_SESSION_ID, data?.id)
                        }

                        else -> {
                            // Only this unrecognized-code branch copies the SDK message into the
                            // reply.
                            put(KEY_MSG, msg)
                        }
                    }
                }.toString())
            }
        }
    }

    override fun createMeeting(
        muteVideo: Boolean, muteAudio: Boolean, nickname: String, avatar: String, onResult: (String) -> Unit
    ) {
        // Create and join differ only in the SDK call. The method name passed to meetingCallback
        // tags the log line.
        MLApi.createMeeting(
            muteVideo, muteAudio, nickname, avatar, "", meetingCallback("createMeeting", onResult)
        )
    }

    override fun joinMeeting(
        meetingNo: String, muteVideo: Boolean, muteAudio: Boolean, nickname: String,
        avatar: String, onResult: (String) -> Unit
    ) {
        MLApi.joinMeeting(
            meetingNo, muteVideo, muteAudio, "", nickname, avatar, meetingCallback("joinMeeting", onResult)
        )
    }

    override fun dismissMeeting(onResult: (Boolean) -> Unit) {
        // Passes true here and false in leaveMeeting; that flag is the only difference between the
        // two. Success depends on the code alone, and data is ignored.
        MLApi.quitMeeting(true, object : MLCallback<Boolean> {
            override fun onResult(code: Int, msg: String, data: Boolean?) {
                NLog.d(TAG, "dismissMeeting onResult: $code, $msg, $data")
                onResult.invoke(code == CODE_OK)
            }
        })
    }

    override fun dismissExistMeeting(sessionId: String, onResult: (Boolean) -> Unit) {
        // The SDK's error and success callbacks map to false and true.
        MLApi.dismissOtherMeeting(sessionId, object : DismissOtherMeetingCallback {
            override fun onError(code: Int, message: String) {
                NLog.d(TAG, "dismissExistMeeting: onError, $code, $message")
                onResult.invoke(false)
            }

            override fun onSuccess() {
                NLog.d(TAG, "dismissExistMeeting: onSuccess")
                onResult.invoke(true)
            }
        })
    }

    override fun leaveMeeting(onResult: (Boolean) -> Unit) {
        MLApi.quitMeeting(false, object : MLCallback<Boolean> {
            override fun onResult(code: Int, msg: String, data: Boolean?) {
                NLog.d(TAG, "leaveMeeting onResult: $code, $msg, $data")
                onResult.invoke(code == CODE_OK)
            }
        })
    }

    override fun openMeetingView() {
        // Starts MeetingActivity with the constructor context. It is also called automatically
        // after a successful create or join.
        MeetingActivity.startMeetingActivity(context)
    }

    override fun setCallback(callback: VideoMeetingApi.Callback) {
        this.callback = callback
    }

    override fun enableScreenShare(enable: Boolean) {
        MLApi.setShowDesktopPublish(enable)
    }

    override fun isScreenSharing(): Boolean {
        // True only while the SDK's meeting state equals ScreenShareStarter.
        return MLApi.getCurrentMeetingState() == MeetingInfo.State.ScreenShareStarter
    }

    override fun logout() {
        NLog.d(TAG, "logout: ")
        MLApi.loginOut()
    }

    override fun destroy() {
        NLog.d(TAG, "destroy: ")
        // Does not log out or quit the meeting; it only removes the broadcast listener registered
        // in init.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    companion object {

        private const val TAG = "VideoMeetingApiImpl"

        private const val KEY_CODE = "code"
        private const val KEY_MSG = "msg"
        private const val KEY_MEETING_NO = "meeting_no"
        private const val KEY_SESSION_ID = "session_id"
        private const val KEY_ENDPOINT_ID = "endpoint_id"

        /**
         * These codes select the branches in meetingCallback; any other value falls to the message
         * branch.
         */
        private const val CODE_OK = 0
        private const val CODE_IN_MEETING = 9997
        private const val CODE_MEETING_EXIST = 403103014

    }

}
