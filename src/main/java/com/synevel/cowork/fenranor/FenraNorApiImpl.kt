/*
 * Wraps a conference-room engine for the app's meeting screen. initSdk configures and
 * authenticates the engine, takes its room, registers the observers and listens for
 * screen-recording permission results; every room call later in the class depends on that having
 * succeeded, because room is lateinit. Create, join, leave and dismiss call the room
 * asynchronously and post their outcomes to the main thread. Room, audio, video and role callbacks
 * edit meetingDataList, the one list behind MeetingViewAdapter, and post those edits to the main
 * looper. Video renderers exist only for rows visible in the RecyclerView, through a 300 ms
 * debounced pass, and screen sharing switches which of three views in the inflated container is
 * shown.
 */
package com.synevel.cowork.fenranor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrebex.synevel.log.NLog
import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxOption
import com.fenranor.maxme.MaxParameters
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxCameraStateReason
import com.fenranor.maxme.model.MaxConnectionState
import com.fenranor.maxme.model.MaxJoinOption
import com.fenranor.maxme.model.MaxLeaveReason
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxMediaType
import com.fenranor.maxme.model.MaxMember
import com.fenranor.maxme.model.MaxMuteReason
import com.fenranor.maxme.model.MaxNetworkDirection
import com.fenranor.maxme.model.MaxNetworkQuality
import com.fenranor.maxme.model.MaxPlatform
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxViewSetting
import com.fenranor.maxme.model.MaxViewStretch
import com.fenranor.maxme.model.RoleDetail
import com.fenranor.maxme.observer.MaxAudioObserver
import com.fenranor.maxme.observer.MaxBenefitObserver
import com.fenranor.maxme.observer.MaxCloudRecordObserver
import com.fenranor.maxme.observer.MaxContentObserver
import com.fenranor.maxme.observer.MaxLiveObserver
import com.fenranor.maxme.observer.MaxNetDetectionObserver
import com.fenranor.maxme.observer.MaxRoleObserver
import com.fenranor.maxme.observer.MaxRoomObserver
import com.fenranor.maxme.observer.MaxVideoObserver
import java.io.File
import org.webrtc.Logging

/**
 * Holds at most one meeting session at a time and owns the inflated meeting UI; the context is
 * used for inflation, renderers, the foreground service and the permission receiver.
 */
internal class FenraNorApiImpl(private val context: Context) : FenraNorApi {

    /**
     * Assigned only in initSdk, after authentication succeeds. Any method that touches room before
     * that throws UninitializedPropertyAccessException; destroy, leaveMeeting and dismissMeeting
     * catch it, the other methods do not.
     */
    private lateinit var room: MaxRoom
    /**
     * Every event is forwarded through a safe call, so events that arrive before setCallback are
     * dropped and not queued.
     */
    private var callback: FenraNorApi.Callback? = null

    /**
     * Bound to the main looper. It moves list edits and adapter notifications onto the UI thread
     * and debounces setItemVisible.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * The adapter holds this same list instance, so each add or remove must be followed by the
     * matching notify call at the same index. Member rows are inserted before the first CALLING
     * row, and invite rows are appended at the end.
     */
    private val meetingDataList = ArrayList<PreviewModel>()
    private val meetingItemListener: MeetingViewAdapter.ItemListener
    private val meetingContainer: View
    private var meetingViewAdapter: MeetingViewAdapter? = null
    private val meetingView: RecyclerView
    private val localScreenShareView: LinearLayout
    private val remoteScreenShareView: FrameLayout
    private val btnScreenOrientation: View

    companion object {
        private const val TAG = "FenraNorApiImpl"
        /**
         * Render slot shared by every local-preview add and remove. There is only one local
         * preview at a time.
         */
        private const val LOCAL_RENDER_ID = 0
        /**
         * States understood by onScreenShareStateChanged; any other value leaves the views
         * unchanged.
         */
        private const val SCREENSHARE_OFF = 0
        private const val SCREENSHARE_LOCAL = 1
        private const val SCREENSHARE_REMOTE = 2
    }

    /**
     * The container is inflated with a null parent, so it has no layout params until the host adds
     * it. Each !! throws if the layout lacks that id.
     */
    init {
        meetingItemListener = object : MeetingViewAdapter.ItemListener {
            override fun onCancelInvite(model: PreviewModel) {
                callback?.onCancelInvite(model.id)
            }
        }

        meetingContainer = LayoutInflater.from(context).inflate(R.layout.meeting_view_container, null)
        meetingView = meetingContainer.findViewById<RecyclerView>(R.id.meeting_view_list)!!
        localScreenShareView = meetingContainer.findViewById<LinearLayout>(R.id.local_screenshare)!!
        remoteScreenShareView = meetingContainer.findViewById<FrameLayout>(R.id.remote_screenshare)!!
        btnScreenOrientation = meetingContainer.findViewById<View>(R.id.btn_screen_orientation)!!
        // While a remote share is showing, screenShare(false) returns false without stopping
        // anything.
        meetingContainer.findViewById<View>(R.id.stop_screenshare)!!.setOnClickListener {
            screenShare(false)
        }
        // Both buttons only forward to the callback; the host decides what orientation or
        // full-screen change means.
        btnScreenOrientation.setOnClickListener { callback?.onScreenOrientationChanged() }
        remoteScreenShareView.setOnClickListener { callback?.onFullScreenChanged() }

        // The adapter is created once. Later code uses it through safe calls only because the
        // property is nullable.
        meetingViewAdapter = MeetingViewAdapter(context, meetingDataList, meetingItemListener)
        meetingView.setAdapter(meetingViewAdapter)
        meetingView.setLayoutManager(LinearLayoutManager(context))
        meetingView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        // With no item animator, notifyItemChanged rebinds rows in place, without change
        // animations.
        meetingView.setItemAnimator(null)
        // Each scroll state change, whether dragging, settling or idle, reschedules the visibility
        // pass. Renderers are therefore reconciled about 300 ms after scrolling stops changing
        // state.
        meetingView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                refreshListVisible()
            }
        })
    }

    /**
     * A single Runnable instance is kept so removeCallbacks can cancel the pending run.
     */
    private val setItemVisibleRunnable: Runnable = Runnable { setItemVisible() }
    /**
     * Debounce: a pending run is cancelled and a new one is scheduled 300 ms later. For example,
     * calls at 0, 100 and 200 ms produce one setItemVisible run at 500 ms.
     */
    private fun refreshListVisible() {
        handler.removeCallbacks(setItemVisibleRunnable)
        handler.postDelayed(setItemVisibleRunnable, 300)
    }

    /**
     * Returns false if engine init fails or authentication returns a non-zero code. In both cases
     * the singleton is already initialised, but room stays unassigned and no observer or receiver
     * is registered. A null token or nickname throws from the !! instead of returning false.
     */
    override fun initSdk(baseUrl: String?, token: String?, nickname: String?): Boolean {
        // 初始化sdk
        val maxOption = MaxOption()
        maxOption.bEnableLog = true
        // Engine logs are written under the app cache directory, in a fixed subfolder.
        val logPath = File(context.cacheDir, "synevel-work-logs").absolutePath
        maxOption.logPath = logPath
        maxOption.bEnableConsoleLog = false
        maxOption.bEnableEncryptedLog = false
        MaxApiEngine.initSingleton(context, maxOption)

        // 初始化参数
        val maxParameters = MaxParameters()
        // The three endpoints are derived by appending a path to baseUrl. For example, a baseUrl
        // of "B" gives "B/rsc", "B/passport" and "B/metrics".
        maxParameters.server = "$baseUrl/rsc"
        maxParameters.siteID = "$baseUrl/passport"
        maxParameters.metricsSvr = "$baseUrl/metrics"
        maxParameters.platform = MaxPlatform.PLATFORM_ANDROID_MOBILE
        if (!MaxApiEngine.init(maxParameters)) {
            return false
        }
        // 授权
        val ret = MaxApiEngine.authenticate(token!!, nickname!!)
        NLog.d(TAG, "fenranor authenticate: ${ret.code}, ${ret.desc}, ${ret.msg}")
        // A code of 0 means success here, the same test every MaxRet check in this class uses.
        if (ret.code != 0) {
            return false
        }
        // 设置日志 log callback
        Logging.injectLoggable({ message, severity, tag ->

        }, Logging.Severity.LS_ERROR)

        // 获取room对象
        room = MaxApiEngine.room()
        // 设置回调
        room.setRoomObserver(roomObserver)
        // Observers are set on the room before initSdk returns true, so every later create or join
        // reports through them.
        room.setRoleObserver(roleObserver)
        room.setAudioObserver(audioObserver)
        room.setVideoObserver(videoObserver)
        room.setBenefitObserver(benefitObserver)
        room.setCloudRecordObserver(cloudRecordObserver)
        room.setLiveObserver(liveObserver)
        room.setContentObserver(contentObserver)
        // The network-detection observer is registered on the engine, not on the room.
        MaxApiEngine.netDetection().setNetDetectionObserver(netDetectionObserver)
        // 监听录屏权限
        val recordPermissionFilter = IntentFilter(RequestPermissionActivity.BROADCAST_REQUEST_RESULT)
        // RECEIVER_NOT_EXPORTED (API 33) limits delivery to broadcasts sent from within this app;
        // before it, the app's signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is registered only on the success path; destroy unregisters it and
            // ignores the failure if it was never registered.
            context.registerReceiver(
                recordPermissionReceiver,
                recordPermissionFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                recordPermissionReceiver,
                recordPermissionFilter,
                "${context.packageName}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",
                null
            )
        }
        // Reaching here means room is assigned and observers and receiver are in place.
        return true
    }

    /**
     * The steps run in order, and an exception in one step is swallowed silently. For example, if
     * room was never assigned, uninit and unregisterReceiver still run.
     */
    override fun destroy() {
        try {
            closeMeeting()
            // This dismiss reports to FenraNorApiDestroyCallback, not to any caller. If
            // closeMeeting throws, dismiss is skipped, because both calls share one try.
            room.dismiss(FenraNorApiDestroyCallback())
        } catch (e: Exception) {
        }
        try {
            MaxApiEngine.uninit()
        } catch (e: Exception) {
        }
        try {
            context.unregisterReceiver(recordPermissionReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Replaces any earlier callback; only one listener is held.
     */
    override fun setCallback(callback: FenraNorApi.Callback) {
        this.callback = callback
    }

    /**
     * Returns the same container on every call. It is built in init, before any SDK setup.
     */
    override fun getMeetingView(): View = meetingContainer

    /**
     * The enable flags are inverted into the mute flags of the join option. The result reaches
     * onResult through onMeetingStart, on the main thread.
     */
    override fun createMeeting(enableAudio: Boolean, enableVideo: Boolean, onResult: (Boolean) -> Unit) {
        val joinOption = MaxJoinOption().apply {
            muteAudio = !enableAudio
            muteVideo = !enableVideo
        }
        room.create(joinOption, object : MaxCallback {
            override fun callback(ret: MaxRet) {
                printRet("createMeeting", ret)
                onMeetingStart(ret, onResult)
            }
        })
    }

    /**
     * Same flow as createMeeting, with the meeting number set on the option so the room joins an
     * existing meeting.
     */
    override fun joinMeeting(meetingNo: String, enableAudio: Boolean, enableVideo: Boolean, onResult: (Boolean) -> Unit) {
        val joinOption = MaxJoinOption().apply {
            no = meetingNo
            muteAudio = !enableAudio
            muteVideo = !enableVideo
        }
        room.join(joinOption, object : MaxCallback {
            override fun callback(ret: MaxRet) {
                printRet("joinMeeting", ret)
                onMeetingStart(ret, onResult)
            }
        })
    }

    /**
     * onResult runs on the main thread before the foreground service is started. When the code is
     * non-zero, no service is started.
     */
    private fun onMeetingStart(ret: MaxRet, onResult: (Boolean) -> Unit) {
        handler.post {
            val success = ret.code == 0
            onResult(success)
            if (success) {
                val intent = Intent(context, ForegroundService::class.java).apply {
                    action = ForegroundService.ACTION_START_FOREGROUND
                }
                context.startService(intent)
            }
        }
    }

    /**
     * Local views and the foreground service are torn down before leave is requested, whatever the
     * outcome. If room is unassigned and the list is empty, closeMeeting passes and the leave call
     * throws; that exception is caught and reported as false. Exceptions from closeMeeting itself
     * are not caught.
     */
    override fun leaveMeeting(onResult: (Boolean) -> Unit) {
        closeMeeting()
        try {
            room.leave(object : MaxCallback {
                override fun callback(ret: MaxRet) {
                    printRet("leaveMeeting", ret)
                    handler.post {
                        onResult(ret.code == 0)
                    }
                }
            })
        } catch (e: Exception) {
            handler.post {
                onResult(false)
            }
        }
    }

    /**
     * Same pattern as leaveMeeting, but it calls dismiss on the room.
     */
    override fun dismissMeeting(onResult: (Boolean) -> Unit) {
        closeMeeting()
        try {
            room.dismiss(object : MaxCallback {
                override fun callback(ret: MaxRet) {
                    printRet("dismissMeeting", ret)
                    handler.post {
                        onResult(ret.code == 0)
                    }
                }
            })
        } catch (e: Exception) {
            handler.post {
                onResult(false)
            }
        }
    }

    /**
     * Mutates the first LOCAL row on the caller's thread and posts only the adapter notification.
     * The return exits setLocalMute itself, because forEachIndexed is inline, so later rows are
     * never checked.
     */
    private fun setLocalMute(isMute: Boolean) {
        meetingDataList.forEachIndexed { index, model ->
            if (model.type == ViewType.LOCAL) {
                model.isMute = isMute
                handler.post {
                    meetingViewAdapter?.notifyItemChanged(index)
                }
                return
            }
        }
    }

    /**
     * Muting releases the row's renderer and removes the local preview. Unmuting creates and
     * attaches a new renderer straight away, whether or not the row is on screen. If there is no
     * LOCAL row, nothing happens.
     */
    private fun setLocalCameraMute(isMute: Boolean) {
        meetingDataList.forEachIndexed { index, model ->
            if (model.type == ViewType.LOCAL) {
                model.isCameraMute = isMute
                if (isMute) {
                    model.view?.let {
                        room.releaseVideoRenderer(it)
                    }
                    model.view = null
                    room.removeVideoPreview(LOCAL_RENDER_ID)
                } else {
                    val renderer = room.createVideoRenderer(context, true)
                    room.initVideoRenderer(renderer, true)
                    room.addVideoPreview(renderer, LOCAL_RENDER_ID)
                    model.view = renderer
                }
                handler.post {
                    meetingViewAdapter?.notifyItemChanged(index)
                }
                return
            }
        }
    }

    /**
     * The local row is updated only when the room reports success; the same boolean is returned to
     * the caller.
     */
    override fun mute(isMute: Boolean): Boolean {
        val ret = if (isMute) {
            room.muteLocalMic()
        } else {
            room.unmuteLocalMic()
        }
        if (ret) {
            setLocalMute(isMute)
        }
        return ret
    }

    /**
     * Muting and unmuting use different room calls. Both report ret.code == 0 on the main thread;
     * no row is changed here, because changes arrive through the audio observer.
     */
    override fun muteAll(isMute: Boolean, onResult: (Boolean) -> Unit) {
        if (isMute) {
            room.muteAll(true, true, object : MaxCallback {
                override fun callback(ret: MaxRet) {
                    handler.post {
                        onResult(ret.code == 0)
                    }
                }
            })
        } else {
            room.unmuteAll(object : MaxCallback {
                override fun callback(ret: MaxRet) {
                    handler.post {
                        onResult(ret.code == 0)
                    }
                }
            })
        }
    }

    /**
     * Same contract as mute, for the camera. On success the local renderer is created or released.
     */
    override fun muteCamera(isMute: Boolean): Boolean {
        val ret = if (isMute) {
            room.muteLocalCamera()
        } else {
            room.unmuteLocalCamera()
        }
        if (ret) {
            setLocalCameraMute(isMute)
        }
        return ret
    }

    /**
     * Exactly one of the list, the local-share panel or the remote-share panel is visible. The
     * orientation button is shown only with the remote panel. The callback receives true only for
     * a local share.
     */
    private fun onScreenShareStateChanged(state: Int) {
        when (state) {
            SCREENSHARE_OFF -> {
                meetingView.visibility = View.VISIBLE
                localScreenShareView.visibility = View.GONE
                remoteScreenShareView.visibility = View.GONE
                btnScreenOrientation.visibility = View.GONE
                callback?.onScreenShareChanged(false)
            }
            SCREENSHARE_LOCAL -> {
                meetingView.visibility = View.GONE
                localScreenShareView.visibility = View.VISIBLE
                remoteScreenShareView.visibility = View.GONE
                btnScreenOrientation.visibility = View.GONE
                callback?.onScreenShareChanged(true)
            }
            SCREENSHARE_REMOTE -> {
                meetingView.visibility = View.GONE
                localScreenShareView.visibility = View.GONE
                remoteScreenShareView.visibility = View.VISIBLE
                btnScreenOrientation.visibility = View.VISIBLE
                callback?.onScreenShareChanged(false)
            }
        }
    }

    /**
     * Refused while a remote share is displayed. Enabling only launches the permission activity
     * and returns true; the share itself starts later, in recordPermissionReceiver. NEW_TASK is
     * needed because this context may not be an Activity.
     */
    override fun screenShare(isEnable: Boolean): Boolean {
        if (remoteScreenShareView.visibility == View.VISIBLE) {
            return false
        }
        if (isEnable) {
            // 请求录屏权限
            val intent = Intent(context, RequestPermissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            stopScreenShare()
        }
        return true
    }

    /**
     * Two steps: the room's view status is switched to content share, and only if that succeeds is
     * the content share started. The UI switches to the local state only when both return code 0,
     * so a failure at either step leaves the views unchanged.
     */
    private fun startScreenShare() {
        room.updateRoomViewStatus(MaxMediaPattern.PATTERN_CONTENT_SHARE, object : MaxCallback {
            override fun callback(ret: MaxRet) {
                if (ret.code == 0) {
                    val result = room.startContentShare()
                    printRet("开始桌面共享", result)
                    if (result.code == 0) {
                        handler.post {
                            onScreenShareStateChanged(SCREENSHARE_LOCAL)
                        }
                    }
                } else {
                    printRet("桌面共享失败", ret)
                }
            }
        })
    }

    /**
     * Mirror of startScreenShare: the view pattern is restored first, then the content share is
     * stopped. The UI returns to the list only if both calls succeed.
     */
    private fun stopScreenShare() {
        room.updateRoomViewStatus(MaxMediaPattern.PATTERN_VIEW, object : MaxCallback {
            override fun callback(ret: MaxRet) {
                if (ret.code == 0) {
                    val result = room.stopContentShare()
                    printRet("关闭桌面共享", result)
                    if (result.code == 0) {
                        handler.post {
                            onScreenShareStateChanged(SCREENSHARE_OFF)
                        }
                    }
                } else {
                    printRet("关闭桌面共享失败", ret)
                }
            }
        })
    }

    /**
     * Receives the broadcast sent when the permission activity has a result. The nested Intent is
     * passed to the engine before startScreenShare, which depends on it. When there is no such
     * extra, nothing happens.
     */
    private val recordPermissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            val permissionResultData = intent.getParcelableExtra<Intent>(RequestPermissionActivity.EXTRA_DATA)
            if (permissionResultData != null) {
                MaxApiEngine.setMediaProjectionPermissionResultData(permissionResultData)
                startScreenShare()
            }
        }
    }

    private val roomObserver: MaxRoomObserver = object : MaxRoomObserver {
        override fun onSignalConnectionState(status: MaxConnectionState) {}
        override fun onMediaConnectionState(type: MaxMediaType, status: MaxConnectionState) {}
        // The host is notified before local teardown, and both run on the main thread.
        override fun onEndUp() {
            NLog.d(TAG, "onEndUp: ")
            handler.post {
                callback?.onEndUp()
                closeMeeting()
            }
        }

        override fun onVirtualRoomUpdate(name: String, password: String) {}
        // Each member goes to the local or remote path by its self flag. Members already in the
        // list are skipped inside those methods, so a repeated list adds no duplicate rows.
        override fun onMembers(members: Array<MaxMember>) {
            NLog.d(TAG, "onMembers: ${members.size}")
            members.forEach { member ->
                NLog.d(TAG, "onMembers item: ${member.uuid}, ${member.nickName}, ${member.self}")
                if (member.self) {
                    addLocalView(member)
                } else {
                    addRemoteView(member)
                }
            }
        }

        override fun onUserJoin(member: MaxMember) {
            NLog.d(TAG, "onUserJoin: ${member.uuid}, ${member.nickName}, ${member.self}")
            addRemoteView(member)
        }

        // Removal runs even for a uuid with no row; see removeRemoteView.
        override fun onUserLeave(uuid: String, reason: MaxLeaveReason) {
            NLog.d(TAG, "onUserLeave: $uuid, ${reason.name}")
            removeRemoteView(uuid)
        }

        // Compares the uuid with the first LOCAL row's id. With no local row yet, null never
        // equals the uuid, so the share is treated as remote.
        private fun isLocalShare(uuid: String): Boolean =
            meetingDataList.firstOrNull { it.type == ViewType.LOCAL }?.id == uuid

        // A remote content share stops this device's own share before subscribing to the remote
        // one. Any other pattern removes the share view, whatever uuid it carries. A local share
        // pattern does nothing here, because startScreenShare has already switched the UI.
        override fun onMediaPattern(pattern: MaxMediaPattern, uuid: String) {
            NLog.d(TAG, "onMediaPattern: $uuid, ${pattern.name}")
            if (pattern == MaxMediaPattern.PATTERN_CONTENT_SHARE) {
                if (!isLocalShare(uuid)) {
                    // 关闭本地共享屏幕
                    room.stopContentShare()
                    // 订阅画面
                    addScreenShareView(uuid)
                }
            } else {
                removeScreenShareView(uuid)
            }
        }

        override fun onLayoutChanged(layout: String) {}
        override fun onModeSettingUpdate(setting: MaxViewSetting) {}
        override fun onExtStateUpdate(uuid: String, preState: String, curState: String) {}
        override fun onUnhandleMessageReceived(topic: String, bodyJson: String) {}
        override fun onNetworkSignal(uuid: String, signal: Int) {}
    }

    private val roleObserver: MaxRoleObserver = object : MaxRoleObserver {
        override fun onNickname(uuid: String, nickname: String) {}
        // Role changes are applied to matching rows in updateRole.
        override fun onRole(roleDetails: Array<RoleDetail>) {
            updateRole(roleDetails)
        }

        override fun onOptions(operationTime: Long, fromUuid: String, options: Map<String, Int>) {}
        override fun onPermissions(uuid: String, permissions: ArrayList<String>) {}
        override fun onMainVenue(operationTime: Long, uuid: String, fromUuid: String, fromUserId: String, fromNickname: String) {}
        override fun onRequestSpeaking(operationTime: Long, fromUuid: String) {}
        override fun onPermitSpeaking(operationTime: Long, uuid: String) {}
        override fun onRejectSpeaking(operationTime: Long, uuid: String) {}
        override fun onRevokeSpeakingRequest(operationTime: Long, fromUuid: String) {}
    }

    private val audioObserver: MaxAudioObserver = object : MaxAudioObserver {
        override fun onMicrophoneVolume(volume: Int) {}
        override fun onSpeakerVolume(uuid: String, volume: Int) {}
        override fun onActiveAudios(uuids: Array<String>) {
        }

        override fun onAudioSpeakerMuteAll(excludeUuids: Array<String>, fromUuid: String, fromUserId: String, fromNickname: String) {
            NLog.d(TAG, "onAudioSpeakerMuteAll: $fromUuid, $fromUserId, $fromNickname")
        }

        override fun onAudioSpeakerUnmuteAll(excludeUuids: Array<String>, fromUuid: String, fromUserId: String, fromNickname: String) {
            NLog.d(TAG, "onAudioSpeakerUnmuteAll: $fromUuid, $fromUserId, $fromNickname")
        }

        // setRemoteMute matches any row, so a mute aimed at this device's own uuid also updates
        // the local row and notifies the host.
        override fun onAudioMute(uuid: String, reason: MaxMuteReason, fromUuid: String, fromUserId: String, fromNickname: String) {
            NLog.d(TAG, "onAudioMute: $uuid, $fromUuid, $fromUserId, $fromNickname")
            setRemoteMute(uuid, true)
        }

        override fun onAudioUnmute(uuid: String, reason: MaxMuteReason, fromUuid: String, fromUserId: String, fromNickname: String) {
            NLog.d(TAG, "onAudioUnmute: $uuid, $fromUuid, $fromUserId, $fromNickname")
            setRemoteMute(uuid, false)
        }

        override fun onAudioSpeakerUnmute(uuid: String, fromUuid: String, fromUserId: String, fromNickname: String) {
            NLog.d(TAG, "onAudioSpeakerUnmute: $uuid, $fromUuid, $fromUserId, $fromNickname")
        }

        override fun onAudioSpeakerMute(uuid: String, fromUuid: String, fromUserId: String, fromNickname: String) {
            NLog.d(TAG, "onAudioSpeakerMute: $uuid, $fromUuid, $fromUserId, $fromNickname")
        }

        override fun onRequestUnmuteMic(operationTime: Long, fromUuid: String, fromUserId: String, fromNickname: String, autoAccept: Boolean) {}
        override fun onRejectedUnmuteMic(operationTime: Long, fromUuid: String) {}
        override fun onAudioDeviceFocusRegain() {}
        override fun onAudioDeviceFocusLost(bLostByPhone: Boolean) {}
    }

    private val videoObserver: MaxVideoObserver = object : MaxVideoObserver {
        override fun onActiveVideoSource(renderId: Int, uuid: String) {}
        override fun onActiveVideoFirstFrameReady(renderId: Int) {
        }

        override fun onActiveVideoFrameSize(renderId: Int, newWidth: Int, newHeight: Int) {}
        override fun onActiveVideoQuality(renderId: Int, status: MaxNetworkQuality, reason: MaxNetworkDirection) {
        }

        override fun onActiveVideoEnabled(activeId: Int, uuid: String, enabled: Boolean) {
            NLog.d(TAG, "onActiveVideoEnabled: $activeId, $uuid, $enabled")
        }

        override fun onCapturerFirstFrameArrived(width: Int, height: Int) {
        }

        override fun onVideoFirstFrameReady(uuid: String) {}
        override fun onVideoFrameSize(uuid: String, newWidth: Int, newHeight: Int) {}
        override fun onVideoNetStatus(status: MaxNetworkQuality, reason: MaxNetworkDirection) {
        }

        override fun onVideoQuality(uuid: String, status: MaxNetworkQuality, reason: MaxNetworkDirection) {
        }

        // The camera flag on matching rows is changed, and the renderer follows in the next
        // visibility pass.
        override fun onVideoMuted(operatorUuid: String, operatorUserId: String, operatorNickname: String, uuid: String, reason: MaxCameraStateReason) {
            NLog.d(TAG, "onVideoMuted: $uuid")
            setRemoteCameraMute(uuid, true)
        }

        override fun onVideoUnmuted(operatorUuid: String, operatorUserId: String, operatorNickname: String, uuid: String, reason: MaxCameraStateReason) {
            NLog.d(TAG, "onVideoUnmuted: $uuid")
            setRemoteCameraMute(uuid, false)
        }

        override fun onRequestTurnOnVideo(operationTime: Long, fromUuid: String, fromUserId: String, fromNickname: String, autoAccept: Boolean) {}
        override fun onRejectTurnOnVideo(operationTime: Long, fromUuid: String) {}
    }

    /**
     * Observers are kept in fields, so the same instances are registered in initSdk.
     */
    private val benefitObserver: MaxBenefitObserver = FenraNorApiBenefitObserver()
    private val cloudRecordObserver: MaxCloudRecordObserver = FenraNorApiCloudRecordObserver()
    private val liveObserver: MaxLiveObserver = FenraNorApiLiveObserver()

    /**
     * Renderer for the remote screen share; it is non-null only between addScreenShareView and its
     * removal.
     */
    private var shareView: SurfaceView? = null
    /**
     * -1 means no active content subscription. removeScreenShareView and closeMeeting unsubscribe
     * by this id and reset it to -1. It is internal, so it can be set outside this class.
     */
    internal var contentShareId: Int = -1
    private val contentObserver: MaxContentObserver = FenraNorApiContentObserver()
    private val netDetectionObserver: MaxNetDetectionObserver = FenraNorApiNetDetectionObserver()

    /**
     * Counts only LOCAL and REMOTE style rows. For example, [LOCAL, REMOTE, CALLING] gives 2.
     */
    private fun getParticipantNum(): Int = meetingDataList.count {
        it.type != ViewType.CONTENT_SHARE && it.type != ViewType.CALLING
    }

    /**
     * Runs on the main thread and skips a uuid already present. A renderer is created only if the
     * member has video. The row is inserted before the first CALLING row; for [REMOTE, CALLING,
     * CALLING] it goes to index 1. Both the role and the participant count are reported.
     */
    private fun addLocalView(member: MaxMember) {
        NLog.d(TAG, "addLocalView: ${member.uuid}, ${member.nickName}, role: ${member.role.type}, audio: ${member.audio}, video: ${member.video}")
        handler.post {
            if (meetingDataList.any { it.id == member.uuid }) {
                return@post
            }
            val surface = if (member.video) {
                room.createVideoRenderer(context, true).also {
                    room.initVideoRenderer(it, true)
                    room.addVideoPreview(it, LOCAL_RENDER_ID)
                }
            } else {
                null
            }
            var index = meetingDataList.indexOfFirst {
                it.type == ViewType.CALLING
            }
            if (index == -1) {
                index = meetingDataList.size
            }
            meetingDataList.add(index, PreviewModel(
                ViewType.LOCAL, member.uuid, member.nickName, member.avatar, !member.audio, !member.video,
                surface, member.role.type
            ))
            callback?.onRoleChanged(getRoleValue(member.role.type))
            callback?.onParticipantChanged(getParticipantNum())
            meetingViewAdapter?.notifyItemInserted(index)
        }
    }

    /**
     * No renderer is created here; refreshListVisible schedules the pass that subscribes video if
     * the new row is on screen.
     */
    private fun addRemoteView(member: MaxMember) {
        NLog.d(TAG, "addRemoteView: ${member.uuid}, ${member.nickName}, role: ${member.role.type}, audio: ${member.audio}, video: ${member.video}")
        handler.post {
            if (meetingDataList.any { it.id == member.uuid }) {
                return@post
            }
            var index = meetingDataList.indexOfFirst {
                it.type == ViewType.CALLING
            }
            if (index == -1) {
                index = meetingDataList.size
            }
            meetingDataList.add(index, PreviewModel(
                ViewType.REMOTE, member.uuid, member.nickName, member.avatar, !member.audio, !member.video,
                null, member.role.type
            ))
            meetingViewAdapter?.notifyItemInserted(index)
            callback?.onParticipantChanged(getParticipantNum())
            refreshListVisible()
        }
    }

    /**
     * The video is unsubscribed even when no row matches. When a row exists, its renderer is
     * released before the adapter is told, and the visible range is then re-evaluated.
     */
    private fun removeRemoteView(uuid: String) {
        NLog.d(TAG, "removeRemoteView: $uuid")
        handler.post {
            room.unsubscribeVideo(uuid, 0)
            val index = meetingDataList.indexOfFirst { it.id == uuid }
            if (index != -1) {
                val model = meetingDataList.removeAt(index)
                model.view?.let { room.releaseVideoRenderer(it) }
                callback?.onParticipantChanged(getParticipantNum())
                meetingViewAdapter?.notifyItemRemoved(index)
                refreshListVisible()
            }
        }
    }

    /**
     * For each visible row with the camera on and no renderer, one is created. A local row gets
     * the preview; a remote row subscribes at 180 resolution with uniform stretch into 480x360.
     * Rows off screen release their renderer and their preview or subscription. A visible row
     * whose camera is muted keeps any renderer it already has. The range notify rebinds last -
     * first + 1 rows, so positions 2 to 5 rebind 4.
     */
    private fun setItemVisible() {
        val layoutManager = meetingView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        NLog.d(TAG, "setItemVisible: [$firstVisibleItemPosition, $lastVisibleItemPosition]")
        meetingDataList.forEachIndexed { index, model ->
            if (index in firstVisibleItemPosition..lastVisibleItemPosition) {
                if (!model.isCameraMute && model.view == null) {
                    val isLocal = model.type == ViewType.LOCAL
                    val surface = room.createVideoRenderer(context, isLocal).also {
                        room.initVideoRenderer(it, isLocal)
                        if (isLocal) {
                            room.addVideoPreview(it, LOCAL_RENDER_ID)
                        } else {
                            room.subscribeVideo(model.id, it, 0, MaxResolution.RESOLUTION_180, 0)
                            room.setVideoStretch(
                                model.id,
                                true,
                                MaxViewStretch.VIEWSTRETCH_UNIFORM,
                                MaxViewStretch.VIEWSTRETCH_BOX,
                                480,
                                360
                            )
                        }
                    }
                    model.view = surface
                }
            } else {
                model.view?.let {
                    room.releaseVideoRenderer(it)
                    if (model.type == ViewType.LOCAL) {
                        room.removeVideoPreview(LOCAL_RENDER_ID)
                    } else {
                        room.unsubscribeVideo(model.id, 0)
                    }
                }
                model.view = null
            }
        }
        meetingViewAdapter?.notifyItemRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition + 1)
    }

    /**
     * The renderer is subscribed to active content and added centered to the remote panel, then
     * the UI switches to the remote state. FenraNorApiScreenShareCallback receives this instance.
     */
    private fun addScreenShareView(uuid: String) {
        NLog.d(TAG, "addScreenShareView: $uuid")
        handler.post {
            shareView = room.createVideoRenderer(context, false).also {
                room.initVideoRenderer(it, false)
                // 全程订阅
                room.subscribeActiveContent(it, FenraNorApiScreenShareCallback(this))
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
                remoteScreenShareView.addView(it, params)
                // 显示页面
                onScreenShareStateChanged(SCREENSHARE_REMOTE)
            }
        }
    }

    /**
     * If no content id was recorded, only the UI is reset. Otherwise the renderer is released, the
     * subscription is cancelled by id, the panel is cleared, and the id is reset last, after the
     * UI switch.
     */
    private fun removeScreenShareView(uuid: String) {
        NLog.d(TAG, "removeScreenShareView: $uuid, shareId=$contentShareId")
        handler.post {
            if (contentShareId == -1) {
                onScreenShareStateChanged(SCREENSHARE_OFF)
            } else {
                shareView?.let {
                    room.releaseVideoRenderer(it)
                }
                shareView = null
                room.unsubscribeActiveContent(contentShareId)
                remoteScreenShareView.removeAllViews()
                // 显示页面
                onScreenShareStateChanged(SCREENSHARE_OFF)
                contentShareId = -1
            }
        }
    }

    /**
     * Runs on the caller's thread. A failure to stop the service is ignored. For every row, its
     * renderer is released and its preview or subscription is dropped by type; then the list and
     * the share view are cleared, the UI returns to the list, and a participant count of 0 is
     * reported.
     */
    private fun closeMeeting() {
        try {
            context.stopService(Intent(context, ForegroundService::class.java).apply {
                action = ForegroundService.ACTION_STOP_FOREGROUND
            })
        } catch (e: Exception) {
        }

        meetingDataList.forEach { model ->
            model.view?.let {
                room.releaseVideoRenderer(it)
            }
            when (model.type) {
                ViewType.LOCAL -> {
                    room.removeVideoPreview(LOCAL_RENDER_ID)
                }

                ViewType.REMOTE -> {
                    room.unsubscribeVideo(model.id, 0)
                }

                ViewType.CONTENT_SHARE -> {
                    room.unsubscribeActiveContent(contentShareId)
                }

                else -> {}
            }
        }
        meetingDataList.clear()

        shareView?.let {
            room.releaseVideoRenderer(it)
        }
        shareView = null
        remoteScreenShareView.removeAllViews()
        if (contentShareId != -1) {
            room.unsubscribeActiveContent(contentShareId)
            contentShareId = -1
        }
        onScreenShareStateChanged(SCREENSHARE_OFF)
        meetingViewAdapter?.notifyDataSetChanged()
        callback?.onParticipantChanged(getParticipantNum())
    }

    /**
     * The row is appended at the end, with no duplicate check. A null id or name becomes an empty
     * string, and a null isInviter becomes false. The list is mutated on the caller's thread.
     */
    override fun addInviteItem(id: String?, name: String?, avatar: String?, isInviter: Boolean?) {
        val index = meetingDataList.size
        val model = PreviewModel(ViewType.CALLING, id.orEmpty(), name.orEmpty(), avatar, false, false, null, null, isInviter ?: false)
        meetingDataList.add(index, model)
        meetingViewAdapter?.notifyItemInserted(index)
    }

    /**
     * Only the first CALLING row with this id is removed. A null id matches no row, because invite
     * rows store null ids as empty strings.
     */
    override fun removeInviteItem(id: String?) {
        val index = meetingDataList.indexOfFirst { it.id == id && it.type == ViewType.CALLING }
        if (index != -1) {
            meetingDataList.removeAt(index)
            meetingViewAdapter?.notifyItemRemoved(index)
        }
    }

    /**
     * Every row with this uuid is updated. For the local row, the host receives the inverted
     * value, so a mute gives onMuteChanged(false).
     */
    private fun setRemoteMute(uuid: String, isMute: Boolean) {
        handler.post {
            meetingDataList.forEachIndexed { index, model ->
                if (model.id == uuid) {
                    model.isMute = isMute
                    if (model.type == ViewType.LOCAL) {
                        callback?.onMuteChanged(!isMute)
                    }
                    meetingViewAdapter?.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * CONTENT_SHARE rows are skipped. refreshListVisible then creates or keeps the renderer
     * according to the new flag when the row is on screen.
     */
    private fun setRemoteCameraMute(uuid: String, isMute: Boolean) {
        handler.post {
            meetingDataList.forEachIndexed { index, model ->
                if (model.id == uuid && model.type != ViewType.CONTENT_SHARE) {
                    model.isCameraMute = isMute
                    meetingViewAdapter?.notifyItemChanged(index)
                    refreshListVisible()
                }
            }
        }
    }

    /**
     * An empty array returns without posting. Every row is checked against every detail, each
     * match rebinds its row, and a match on the local row also reports the role to the host.
     */
    private fun updateRole(roleDetails: Array<out RoleDetail>) {
        if (roleDetails.isEmpty()) {
            return
        }
        handler.post {
            meetingDataList.forEachIndexed { index, model ->
                roleDetails.forEach { detail ->
                    if (model.id == detail.uuid) {
                        model.role = detail.role.type
                        meetingViewAdapter?.notifyItemChanged(index)
                        if (model.type == ViewType.LOCAL) {
                            callback?.onRoleChanged(getRoleValue(model.role))
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs code, desc, msg and extras under the given label, for each room call whose result is
     * logged here.
     */
    private fun printRet(tag: String, ret: MaxRet) {
        NLog.d(TAG, "$tag: ${ret.code}, ${ret.desc}, ${ret.msg}, ${ret.extras}")
    }
}
