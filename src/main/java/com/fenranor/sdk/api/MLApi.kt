package com.fenranor.sdk.api

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.util.LogHelper
import com.fenranor.maxme.MaxOption
import com.fenranor.sdk.api.callback.DismissOtherMeetingCallback
import com.fenranor.sdk.api.callback.MLCallback
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.component.onAppInit
import com.fenranor.sdk.component.onUserDeInit
import com.fenranor.sdk.component.onUserInit
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.MaxMEResult
import com.fenranor.sdk.model.app.AppInfo
import com.fenranor.sdk.model.app.MLOptions
import com.fenranor.sdk.model.meeting.MLRoomInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.user.LeaveType
import com.fenranor.sdk.model.user.UserInfo
import com.fenranor.sdk.network.auth.AuthEngine
import com.fenranor.sdk.ui.meeting.video.IActivityDelegate

/**
 * SDK entry: init once per process, authenticate per login, then create/join/quit meetings.
 * Results reach the callbacks on the main thread.
 */
object MLApi {
    private const val TAG = "MLApi"

    private val mainHandler = Handler(Looper.getMainLooper())
    private var mApplication: Application? = null
    private var mOptions = MLOptions()

    var mActivityDelegate: IActivityDelegate? = null
    var leaveCallBack: ((LeaveType) -> Unit)? = null
        private set
    var showZoomOutIcon = false
    var showFloatMeetingView = false
    var showSettingButton = true
    var showDesktopPublish = false
        private set

    fun init(application: Application, options: MLOptions) {
        LogHelper.log(TAG, "init")
        mApplication = application
        mOptions = options
        showZoomOutIcon = options.showZoomOutIcon == true
        showFloatMeetingView = options.showFloatMeetingView == true
        if (MLComponentCenter.app == null) {
            onAppInit(AppInfo(application))
        }
    }

    fun setLeaveCallBack(callBack: (LeaveType) -> Unit) {
        leaveCallBack = callBack
    }

    /**
     * Exchanges the caller's token at the passport for a client token, then signs the engine in
     * with it. data carries the message shown to the caller.
     */
    fun authenticate(baseUrl: String, token: String, nickname: String, avatar: String, callback: MLCallback<String>) {
        val app = mApplication ?: throw IllegalStateException("MLApi not init")
        AuthEngine().getClientToken("$baseUrl/", token) { result ->
            val clientToken = result.data
            if (result.code != 0 || clientToken == null) {
                LogHelper.warn(TAG, "getClientToken failed code: ${result.code} msg: ${result.message}")
                callback.onResult(result.code, result.message, result.message)
                return@getClientToken
            }
            MLComponentCenter.app!!.appInfo.mServerUrl = baseUrl
            if (MLComponentCenter.user != null) {
                onUserDeInit(0)
            }
            onUserInit(UserInfo(clientToken.access_token, nickname, avatar))
            val engine = MLEngine.getMLEngine()
            engine.initMaxME(app, MaxOption().apply {
                bEnableLog = mOptions.enableLog == true
                bEnableConsoleLog = mOptions.enableConsoleLog == true
                logPath = mOptions.logPath
            })
            engine.meetingEngine.authenticate(clientToken.access_token, nickname) { ret ->
                if (ret.code == 0 && avatar.isNotEmpty()) {
                    engine.meetingEngine.setNickname(nickname, avatar) {}
                }
                mainHandler.post { callback.onResult(ret.code, ret.msg, ret.msg) }
            }
        }
    }

    /**
     * The channel passes its mute_video and mute_audio flags, in that order, as the first two.
     */
    fun createMeeting(muteVideo: Boolean, muteAudio: Boolean, nickname: String, avatar: String,
                      topic: String, callback: MLCallback<MLRoomInfo>) {
        useNickname(nickname, avatar)
        MLEngine.getMLEngine().meetingEngine.createAndJoinMeeting(muteVideo, muteAudio, topic) {
            postRoomResult(it, callback)
        }
    }

    fun joinMeeting(meetingNo: String, muteVideo: Boolean, muteAudio: Boolean, password: String,
                    nickname: String, avatar: String, callback: MLCallback<MLRoomInfo>) {
        useNickname(nickname, avatar)
        MLEngine.getMLEngine().meetingEngine.joinMeeting(meetingNo, "", password, muteVideo, muteAudio) {
            postRoomResult(it, callback)
        }
    }

    /**
     * The meeting shows the name and avatar that create and join hand in: the engine takes them on its
     * service thread, before the meeting task queued after it. An empty name keeps the signed-in one.
     */
    private fun useNickname(nickname: String, avatar: String) {
        if (nickname.isEmpty()) return
        MLComponentCenter.user?.userInfo?.let {
            it.nickname = nickname
            it.avatar = avatar
        }
        MLEngine.getMLEngine().meetingEngine.setNickname(nickname, avatar) {}
    }

    private fun postRoomResult(result: MaxMEResult, callback: MLCallback<MLRoomInfo>) {
        val room = result.data?.let {
            MLRoomInfo(it.id, it.no, it.password, it.audioMuted, it.videoMuted, it.isRejoin, it.selfUuid)
        }
        mainHandler.post { callback.onResult(result.code, result.message, room) }
    }

    /**
     * @param dismiss true ends the meeting for everyone (as its host), false leaves it
     */
    fun quitMeeting(dismiss: Boolean, callback: MLCallback<Boolean>) {
        val onRet: (com.fenranor.maxme.model.MaxRet) -> Unit = { ret ->
            mainHandler.post { callback.onResult(ret.code, ret.msg, ret.code == 0) }
        }
        if (dismiss) {
            MLEngine.getMLEngine().meetingEngine.dismissMeeting(onRet)
        } else {
            MLEngine.getMLEngine().meetingEngine.leaveMeeting(onRet)
        }
    }

    fun dismissOtherMeeting(sessionId: String, callback: DismissOtherMeetingCallback) {
        MLEngine.getMLEngine().meetingEngine.dismissOtherMeeting(sessionId) { ret ->
            mainHandler.post {
                if (ret.code == 0) callback.onSuccess() else callback.onError(ret.code, ret.msg)
            }
        }
    }

    @JvmName("enableDesktopPublish")
    fun setShowDesktopPublish(show: Boolean) {
        showDesktopPublish = show
    }

    fun getCurrentMeetingState(): MeetingInfo.State? = MLComponentCenter.meeting?.meetingInfo?.state

    /**
     * The back key of the meeting screen: the top menu decides between leave and its exit dialog.
     */
    fun onBackPressed(context: Context) {
        LogHelper.log(TAG, "onBackPressed")
        MLComponentCenter.meeting?.selfConfig?.isClickBack = true
    }

    fun loginOut() {
        LogHelper.log(TAG, "loginOut")
        onUserDeInit(0)
        MLEngine.getMLEngine().unInitMaxMe()
    }
}
