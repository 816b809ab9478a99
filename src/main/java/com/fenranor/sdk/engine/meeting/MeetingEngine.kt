/*
 * Adapts a MaxRoom-based meeting SDK to IMeetingEngine. Most public calls log, check camera and
 * microphone permission or network availability, then queue a task object on the service thread;
 * the task calls MaxRoom, and a small callback class hands the MaxRet back. The same object acts
 * as the room, cloud-record, role and net-detection observer, converts most SDK events into model
 * types and fans them out to the matching listener list. Shared state lives in mMembers (rebuilt,
 * appended, pruned and edited by member and hand-raise events) and in mMeetingInfo (set by
 * onInMeeting). Observers are attached only inside init, so events reach listeners only after init
 * has run on the service thread.
 */
package com.fenranor.sdk.engine.meeting

import android.Manifest
import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.util.LogHelper
import com.google.gson.Gson
import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxNetDetection
import com.fenranor.maxme.MaxParameters
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxConfiguration
import com.fenranor.maxme.model.MaxConnectionState
import com.fenranor.maxme.model.MaxLeaveReason
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxMediaType
import com.fenranor.maxme.model.MaxMember
import com.fenranor.maxme.model.MaxPerformanceType
import com.fenranor.maxme.model.MaxPlatform
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxRoomInfo
import com.fenranor.maxme.model.MaxViewSetting
import com.fenranor.maxme.model.RoleDetail
import com.fenranor.maxme.observer.MaxCloudRecordObserver
import com.fenranor.maxme.observer.MaxNetDetectionObserver
import com.fenranor.maxme.observer.MaxRoleObserver
import com.fenranor.maxme.observer.MaxRoomObserver
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.component.onMeetingDeInit
import com.fenranor.sdk.component.onMeetingInit
import com.fenranor.sdk.engine.BaseEngine
import com.fenranor.sdk.engine.MaxMEResult
import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.model.meeting.MeetingConfig
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MuteAudioInfo
import com.fenranor.sdk.model.user.LeaveType
import com.fenranor.sdk.utils.PermissionUtil
import com.fenranor.sdk.utils.ToastUtil
import com.fenranor.sdk.utils.UserHelper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService

class MeetingEngine constructor(val context: Context,
                                serviceThread: ScheduledExecutorService,
                                workerThread: ScheduledExecutorService) :
    BaseEngine(serviceThread, workerThread), IMeetingEngine,
    MaxRoomObserver, MaxCloudRecordObserver, MaxRoleObserver, MaxNetDetectionObserver {

    //会议SDK的一些回调监听
    private val mMeetingObserverListeners: ArrayList<IMeetingEngine.IMeetingObserver> = arrayListOf()

    /**
     * Duplicates are rejected on add, and deInitEngine clears this list together with the meeting
     * listeners.
     */
    private val mCloudRecordObserverListeners: ArrayList<IMeetingEngine.ICloudRecordObserver> = arrayListOf()

    /**
     * Copy-on-write, so notifyNetDetectionObserverEvent iterates a snapshot, and listeners may be
     * added or removed from another thread during a broadcast.
     */
    private val mNetDetectionObserverListeners: CopyOnWriteArrayList<IMeetingEngine.INetDetectionObserver> = CopyOnWriteArrayList()

    /**
     * Copy-on-write like the net list; each listener added here is also replayed the stored events
     * by addRoleEventListener.
     */
    private val mRoleObserverListeners: CopyOnWriteArrayList<IMeetingEngine.IRoleObserver> = CopyOnWriteArrayList()

    /**
     * Set by onInMeeting. While it is non-null, printLog and printLogW prefix each line with its
     * meetingId, onVirtualRoomUpdate rewrites its title and password, and onUserLeave compares
     * kicked uids with its meetingUID.
     */
    internal var mMeetingInfo: MeetingInfo? = null

    /**
     * Holds the last media pattern state and the uuid that came with it; each onMediaPattern
     * replaces it before meeting listeners are told.
     */
    private var mInitMeetingState: IMeetingEngine.InitMeetingState? = null

    /**
     * Created once, on first access, by RoomProvider; init's first use of it comes after
     * MaxApiEngine.init on the service thread.
     */
    internal val mMaxRoom: MaxRoom by lazy(RoomProvider)

    private val mMaxNetDetection: MaxNetDetection by lazy(NetDetectionProvider)

    /**
     * Events kept for replay to role listeners that register later, keyed by event name.
     * onPermissions stores the latest permission update under ON_PERMISSION_UPDATE, and both init
     * and removeMeetingEventListener clear the map.
     */
    private val mListenersRunnableMap: HashMap<String, ListenerEventRunnable> = HashMap()

    /**
     * Member list of the current meeting. onMembers replaces it wholesale, onUserJoin appends,
     * onUserLeave removes one entry, and hand-raise events edit entries in place; getMembers
     * exposes it only while in a meeting.
     */
    private val mMembers: CopyOnWriteArrayList<IMeetingEngine.MaxMEUser> = CopyOnWriteArrayList()

    /**
     * An already registered listener is ignored, so each listener is called at most once per
     * event; the same rule holds for every add method here.
     */
    override fun addCloudRecordObserverEventListener(listener: IMeetingEngine.ICloudRecordObserver) {
        if (!mCloudRecordObserverListeners.contains(listener)) {
            mCloudRecordObserverListeners.add(listener)
        }
    }

    override fun removeCloudRecordObserverListener(listener: IMeetingEngine.ICloudRecordObserver) {
        if (mCloudRecordObserverListeners.contains(listener)) {
            mCloudRecordObserverListeners.remove(listener)
        }
    }

    override fun addNetDetectionEventListener(listener: IMeetingEngine.INetDetectionObserver) {
        if (!mNetDetectionObserverListeners.contains(listener)) {
            mNetDetectionObserverListeners.add(listener)
        }
    }

    override fun removeNetDetectionEventListener(listener: IMeetingEngine.INetDetectionObserver) {
        if (mNetDetectionObserverListeners.contains(listener)) {
            mNetDetectionObserverListeners.remove(listener)
        }
    }

    /**
     * These listeners receive the mute notices that onUnhandleMessageReceived decodes from
     * MEETING_POINT_MUTE messages.
     */
    private val mAudioEventListeners = CopyOnWriteArrayList<IMediaEngine.IAudioObserver>()

    /**
     * 添加自定义音频事件回调
     * @param listener 监听回调
     */
    override fun addAudioEventListener(listener: IMediaEngine.IAudioObserver) {
        if (!mAudioEventListeners.contains(listener)) {
            mAudioEventListeners.add(listener)
        }
    }

    /**
     * 移除自定义音频事件监听
     * @param listener 监听器
     */
    override fun removeAudioEventListener(listener: IMediaEngine.IAudioObserver) {
        if (mAudioEventListeners.contains(listener)) {
            mAudioEventListeners.remove(listener)
        }
    }

    /**
     * Delivery is synchronous, on whatever thread invoked the observer method; the
     * CopyOnWriteArrayList gives forEach a snapshot.
     */
    private fun notifyAudioEngineEvent(next: (IMediaEngine.IAudioObserver) -> Unit) {
        mAudioEventListeners.forEach {
            next(it)
        }
    }

    private fun notifyNetDetectionObserverEvent(next: (IMeetingEngine.INetDetectionObserver) -> Unit) {
        mNetDetectionObserverListeners.forEach {
            next(it)
        }
    }

    /**
     * Copies the list under its lock and calls the listeners outside the lock, so a listener that
     * adds or removes itself neither deadlocks nor disturbs the loop.
     */
    private fun notifyMeetingObserverEvent(next: (IMeetingEngine.IMeetingObserver) -> Unit) {
        synchronized(mMeetingObserverListeners) { mMeetingObserverListeners.toList() }.forEach {
            next(it)
        }
    }

    private fun notifyCloudRecordObserverEvent(next: (IMeetingEngine.ICloudRecordObserver) -> Unit) {
        mCloudRecordObserverListeners.forEach {
            next(it)
        }
    }

    /**
     * Unlike the other notify helpers, this one posts delivery to the service thread, so role
     * listeners are called asynchronously rather than inside the SDK callback.
     */
    private fun notifyRoleObserverEvent(next: (IMeetingEngine.IRoleObserver) -> Unit) {
        runOnServiceThread {
            mRoleObserverListeners.forEach {
                next(it)
            }
        }
    }

    /**
     * A newly added role listener is immediately sent each stored event, such as the last
     * permission update, on the caller's thread. Listeners that were already registered are not
     * sent these events again.
     */
    override fun addRoleEventListener(listener: IMeetingEngine.IRoleObserver) {
        if (!mRoleObserverListeners.contains(listener)) {
            mRoleObserverListeners.add(listener)
            synchronized(mListenersRunnableMap) { mListenersRunnableMap.values.toList() }.forEach {
                it.setRoleEventListener(listener)
                it.run()
            }
        }
    }

    override fun removeRoleEventListener(listener: IMeetingEngine.IRoleObserver) {
        if (mRoleObserverListeners.contains(listener)) {
            mRoleObserverListeners.remove(listener)
        }
    }

    /**
     * Clears only the meeting and cloud-record listener lists; net, role and audio listeners and
     * the replay map stay as they are.
     */
    override fun deInitEngine() {
        synchronized(mMeetingObserverListeners) { mMeetingObserverListeners.clear() }
        mCloudRecordObserverListeners.clear()
    }

    /**
     * Besides removing the listener, this drops every stored replay event, so role listeners added
     * afterwards get no permission replay until the next onPermissions.
     */
    override fun removeMeetingEventListener(listener: IMeetingEngine.IMeetingObserver) {
        synchronized(mMeetingObserverListeners) {
            if (mMeetingObserverListeners.contains(listener)) {
                mMeetingObserverListeners.remove(listener)
            }
        }
        synchronized(mListenersRunnableMap) { mListenersRunnableMap.clear() }
    }

    override fun addMeetingEventListener(listener: IMeetingEngine.IMeetingObserver) {
        synchronized(mMeetingObserverListeners) {
            if (!mMeetingObserverListeners.contains(listener)) {
                mMeetingObserverListeners.add(listener)
            }
        }
    }

    /**
     * Headers are built on the caller's thread. The service thread then clears stored replay
     * events, initializes MaxApiEngine with server, metrics server, platform and headers, and only
     * after that registers this object as room, cloud-record, role and net-detection observer.
     */
    override fun init(url: String, metrics: String) {
        printLog("init url: $url metrics: $metrics")
        val headers: HashMap<String, String> = HashMap()
        //平台类型
        headers["x-platform-type"] = "mobile"
        //设备型号信息
        headers["x-device-info"] = Build.MODEL
        //客户端版本
        headers["x-client-ver"] = "99.99.99.beta"
        printLog("authenticate setHttpHeaders platformType: ${headers["x-platform-type"]} deviceInfo: ${headers["x-device-info"]} deviceProduct: ${headers["x-device-product"]} clientVer: ${headers["x-client-ver"]} ")

        runOnServiceThread {
            synchronized(mListenersRunnableMap) { mListenersRunnableMap.clear() }
            //初始化sdk
            val maxParameters = MaxParameters()
            maxParameters.server = url
            maxParameters.metricsSvr = metrics
            maxParameters.platform = MaxPlatform.PLATFORM_ANDROID_MOBILE
            //设置header
            maxParameters.headers = headers

            MaxApiEngine.init(maxParameters)
            mMaxRoom.setRoomObserver(this)
            mMaxRoom.setCloudRecordObserver(this)
            mMaxRoom.setRoleObserver(this)
            mMaxNetDetection.setNetDetectionObserver(this)
        }
    }

    /**
     * MaxApiEngine.authenticate runs synchronously on the service thread, and the callback is
     * invoked there with its result.
     */
    override fun authenticate(token: String, nickName: String, callback: (MaxRet) -> Unit) {
        printLog("authenticate nickName: $nickName")
        runOnServiceThread {
            val authenticate = MaxApiEngine.authenticate(token, nickName)
            printLog("authenticate result ret: ${authenticate.code} msg: ${authenticate.msg}")
            callback(authenticate)
        }
    }

    /**
     * A missing CAMERA or RECORD_AUDIO permission forces the matching mute flag to true, whatever
     * the caller asked. The task takes mute audio before mute video, the reverse of
     * JoinMeetingTask's argument order.
     */
    override fun createAndJoinMeeting(muteVideo: Boolean,
                                      muteAudio: Boolean, topic: String,
                                      callback: (MaxMEResult) -> Unit) {
        printLog("=============== begin create and join meeting ===============")
        val realMuteVideo = if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) muteVideo else true
        val realMuteAudio = if (PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) muteAudio else true

        runOnServiceThread(CreateAndJoinMeetingTask(this, realMuteAudio, realMuteVideo, topic, callback))
    }

    /**
     * Maps the pattern's numeric value: 1 gives Desktop, 2 gives Whiteboard, and any other value,
     * such as 0, gives Video. onMediaPattern repeats this mapping inline, so the two must change
     * together.
     */
    private fun convertMeetingState(mediaPattern: MaxMediaPattern): IMeetingEngine.MeetingState {
        return when (mediaPattern.getValue()) {
            1 -> {
                //共享屏幕
                IMeetingEngine.MeetingState.Desktop
            }
            2 -> {
                //电子白板
                IMeetingEngine.MeetingState.Whiteboard
            }
            else -> {//0
                //不是共享屏幕和电子白板就是视频
                IMeetingEngine.MeetingState.Video
            }
        }
    }

    /**
     * 离开会议
     * @param callback 控制回调
     */
    override fun leaveMeeting(callback: (MaxRet) -> Unit) {
        // setLeaveType runs before the task is queued, so selfConfig already reads as a normal,
        // in-progress leave by the time the task executes.
        printLog("leaveMeeting")
        setLeaveType()
        runOnServiceThread(LeaveMeetingTask(this, callback))
    }

    //加入会议
    override fun joinMeeting(meetingNum: String, ticket: String,
                             password: String, muteVideo: Boolean,
                             muteAudio: Boolean, callback: (MaxMEResult) -> Unit) {
        printLog("=============== begin join meeting ===============")
        // This follows the same permission rule as createAndJoinMeeting: without CAMERA or
        // RECORD_AUDIO, the corresponding mute flag becomes true.
        val realMuteVideo = if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) muteVideo else true
        val realMuteAudio = if (PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) muteAudio else true

        runOnServiceThread(JoinMeetingTask(this, realMuteVideo,
                                       realMuteAudio, meetingNum, ticket, password, callback))
    }

    /**
     * 解散会议
     * @param callback 会议控制回调
     */
    override fun dismissMeeting(callback: (MaxRet) -> Unit) {
        printLog("dismissMeeting")
        // Marks the leave the same way leaveMeeting does before the dismiss task is queued.
        setLeaveType()
        runOnServiceThread(DismissMeetingTask(this, callback))
    }

    override fun openOtherSpeaker(uid: String, open: Boolean, callBack: (MaxRet) -> Unit) {
        // When offline, isNetAvailable shows an error toast and the request is dropped without
        // invoking callBack; every method guarded this way behaves the same.
        if (isNetAvailable()) {
            printLog("openOtherSpeaker uid: $uid open: $open")
            runOnServiceThread(OpenOtherSpeakerTask(this, open, uid, callBack))
        }
    }

    override fun requestSpeaking(callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("requestSpeaking")
            runOnServiceThread(RequestSpeakingTask(this, callback))
        }
    }

    override fun revokeSpeakingRequest(callBack: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("revokeSpeakingRequest")
            // MaxRoom is called directly on the caller's thread rather than through a
            // service-thread task; rejectSpeaking and permitSpeaking do the same.
            mMaxRoom.revokeSpeakingRequest(object : MaxCallback {
                override fun callback(ret: MaxRet) {
                    printLog("revokeSpeakingRequest ret code: ${ret.code} msg: ${ret.msg}")
                    callBack(ret)
                }
            })
        }
    }

    /**
     * Throws NullPointerException if MaxApiEngine returns no configuration.
     */
    override fun getConfiguration(): MaxConfiguration {
        return MaxApiEngine.configuration()!!
    }

    override fun setConfiguration(config: MaxConfiguration) {
        runOnServiceThread(MeetingEngineSetConfigurationTask)
    }

    /**
     * Not guarded by isNetAvailable, unlike the host-control calls, so this request is queued even
     * when offline.
     */
    override fun dismissOtherMeeting(sessionId: String, callback: (MaxRet) -> Unit) {
        printLog("dismissOtherMeeting sessionId: $sessionId")
        runOnServiceThread(DismissOtherMeetingTask(this, sessionId, callback))
    }

    //转移角色
    override fun transferRole(uid: String, callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("transferRole uid: $uid ")
            runOnServiceThread(TransferRoleTask(this, uid, callback))
        }
    }

    override fun switchMeetingState(state: MaxMediaPattern, callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("switchMeetingState state >>> ${state.name}")
            runOnServiceThread(SwitchMeetingStateTask(this, state, callback))
        }
    }

    /**
     * True appoints uid as host and false removes host from uid; SetHostTask chooses which MaxRoom
     * call to make.
     */
    override fun setHost(uid: String, isSetHost: Boolean, callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("setHost uid: $uid isHost: $isSetHost")
            runOnServiceThread(SetHostTask(this, uid, isSetHost, callback))
        }
    }

    override fun setMainVenue(uid: String, isMainVenue: Boolean, callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("setMainVenue uid: $uid, isMainVenue: $isMainVenue")
            runOnServiceThread(SetMainVenueTask(this, uid, isMainVenue, callback))
        }
    }

    override fun rejectSpeaking(uid: String, callBack: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("rejectSpeaking uuid: $uid")
            mMaxRoom.rejectSpeaking(uid, object : MaxCallback {
                override fun callback(ret: MaxRet) {
                    printLog("rejectSpeaking ret code: ${ret.code} msg: ${ret.msg}")
                    callBack(ret)
                }
            })
        }
    }

    override fun permitSpeaking(uid: String, callBack: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("permitSpeaking uuid: $uid")
            mMaxRoom.permitSpeaking(uid, object : MaxCallback {
                override fun callback(ret: MaxRet) {
                    printLog("permitSpeaking ret code: ${ret.code} msg: ${ret.msg}")
                    callBack(ret)
                }
            })
        }
    }

    //请求视频录制
    override fun startCloudRecord(callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("startCloudRecord")
            runOnServiceThread(StartCloudRecordTask(this, callback))
        }
    }

    //停止视频录制
    override fun stopCloudRecord(callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("stopCloudRecord")
            runOnServiceThread(StopCloudRecordTask(this, callback))
        }
    }

    //所有用户开启/禁用音频
    override fun openAllSpeaker(open: Boolean, callBack: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("openAllSpeaker")
            runOnServiceThread(OpenAllSpeakerTask(this, open, callBack))
        }
    }

    //将某人请出会议
    override fun removeParticipant(uid: String, notAllowJoin: Boolean, callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("removeParticipant uid: $uid, not allow to join again: $notAllowJoin")
            runOnServiceThread(RemoveParticipantTask(this, uid, notAllowJoin, callback))
        }
    }

    /**
     * The map holds option keys, such as those in IMeetingEngine.MeetingOptions, with integer
     * values; getMeetingInfo reads a value of 1 as enabled.
     */
    override fun setOptions(options: Map<String, Int>, callback: (MaxRet) -> Unit) {
        if (isNetAvailable()) {
            printLog("setOptions $options")
            runOnServiceThread(SetOptionsTask(this, options, callback))
        }
    }

    /**
     * Calls MaxApiEngine synchronously on the service thread and passes only the result code to
     * the callback.
     */
    override fun setNickname(nickname: String, avatar: String, callback: (code: Int) -> Unit) {
        printLog("setNickname: $nickname avatar: $avatar")
        runOnServiceThread {
            val ret = MaxApiEngine.updateNicknameAndAvatar(nickname, avatar)
            printLog("setNickname ret: ${ret.code} msg: ${ret.msg}")
            callback(ret.code)
        }
    }

    /**
     * Returns the live shared list, not a copy. It returns null whenever selfConfig does not say
     * the client is in a meeting, including when the meeting component or selfConfig is null.
     */
    override fun getMembers(): CopyOnWriteArrayList<IMeetingEngine.MaxMEUser>? {
        return if (MLComponentCenter.meeting?.selfConfig?.isInMeeting == true) mMembers else null
    }

    /**
     * Reads fresh room info from MaxRoom on every call and converts it; the cached mMeetingInfo is
     * not used.
     */
    override fun getMeetingInfo() = transformFromConferenceInfo(mMaxRoom.getRoomInfo())

    private fun getMeetingInfo(info: IMeetingEngine.MeetingInfo, muteVideo: Boolean,
                               muteAudio: Boolean): MeetingInfo {
        // Places createTime, read as epoch milliseconds, on the System.nanoTime clock. For
        // example, a meeting created 5000 ms ago gives nanoTime minus 5,000,000,000.
        val timeNowNanos = System.nanoTime() - (System.currentTimeMillis() - info.createTime) * 1000000
        // Reads duration as seconds: a duration of 90 gives nanoTime minus 90,000,000,000, the
        // start moment on the same monotonic clock.
        val startTimeNanos = System.nanoTime() - info.duration * 1000000000
        // This reports muted when mute was requested or the permission is missing, matching the
        // join paths, where a missing permission forces mute to true.
        val realMuteAudio =
            !PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO) || muteAudio
        val realMuteVideo =
            !PermissionUtil.hasPermission(context, Manifest.permission.CAMERA) || muteVideo

        // Each option counts as on only when its value is exactly 1; a missing key yields null,
        // which compares false. The state always starts as Video, and a null topic becomes an
        // empty string.
        return MeetingInfo(info.meetingNumber,
                           info.meetingId,
                           startTimeNanos,
                           timeNowNanos,
                           MeetingInfo.State.Video,
                           null,
                           MeetingConfig(videoEnable = !realMuteVideo, audioEnable = !realMuteAudio, speakerEnable = true),
                           100,
                           info.mainVenueUid,
                           info.options[IMeetingEngine.MeetingOptions.UNMUTE_SELF_ENABLED] == 1,
                           info.options[IMeetingEngine.MeetingOptions.LOCKED] == 1,
                           info.options[IMeetingEngine.MeetingOptions.MUTED] == 1,
                           info.options[IMeetingEngine.MeetingOptions.WHITE_BOARD_OPTION] == 1,
                           info.options[IMeetingEngine.MeetingOptions.SHARE_OPTION] == 1,
                           info.options[IMeetingEngine.MeetingOptions.ALLOW_SELF_CHANGE_NICKNAME] == 1,
                           info.options[IMeetingEngine.MeetingOptions.TURN_ON_VIDEO_SELF_ENABLE] == 1,
                           topic = info.topic ?: "",
                           contentState = info.contentState,
                           isOpenDSSWhiteboard = info.isOpenDSSWhiteboard)
    }

    /**
     * Every false return also shows a request-error toast, including when app or netInfo is null.
     */
    private fun isNetAvailable(): Boolean {
        return if (MLComponentCenter.app?.netInfo?.isNetworkAvailable == true) {
            true
        } else {
            ToastUtil.showRequestError(context)
            false
        }
    }

    /**
     * mMeetingInfo is assigned before onMeetingInit, so that call and later log lines see it.
     * isInMeeting is set true last, after which getMembers stops returning null.
     */
    internal fun onInMeeting(info: MaxRoomInfo, muteVideo: Boolean, muteAudio: Boolean) {
        mMeetingInfo = getMeetingInfo(transformFromConferenceInfo(info), muteVideo, muteAudio)
        // The password is copied from the raw room info onto the converted MeetingInfo.
        mMeetingInfo!!.meetingPassword = info.password
        onMeetingInit(mMeetingInfo!!)
        MLComponentCenter.meeting?.selfConfig?.isInMeeting = true
    }

    /**
     * Does nothing when the meeting component or its selfConfig is null.
     */
    private fun setLeaveType() {
        MLComponentCenter.meeting?.selfConfig?.leaveType = LeaveType.TYPE_LEAVE_NORMAL
        MLComponentCenter.meeting?.selfConfig?.isLeaving = true
    }

    /**
     * Prefixes the meeting id once onInMeeting has set mMeetingInfo; before that, the message is
     * logged as plain text.
     */
    internal fun printLog(str: String) {
        mMeetingInfo?.let {
            LogHelper.info(TAG, "[ ${it.meetingId} ] $str")
        } ?: LogHelper.info(TAG, str)
    }

    internal fun printLogW(str: String) {
        mMeetingInfo?.let {
            LogHelper.warn(TAG, "[ ${it.meetingId} ] $str")
        } ?: LogHelper.warn(TAG, str)
    }

    /**
     * 组装 会议信息
     * @param maxConferenceInfo 房间信息
     * @return IMeetingEngine.MeetingInfo
     */
    private fun transformFromConferenceInfo(maxConferenceInfo: MaxRoomInfo): IMeetingEngine.MeetingInfo {
        val state: IMeetingEngine.MeetingState = convertMeetingState(maxConferenceInfo.mediaPattern)
        // The initial state pairs the media pattern, mapped by convertMeetingState, with the room
        // owner.
        val reOrderByState: IMeetingEngine.InitMeetingState = IMeetingEngine.InitMeetingState(state, maxConferenceInfo.owner)
        printLog("transformFromConferenceInfo options: ${maxConferenceInfo.options}")
        // Several fields are filled with fixed values (an empty string, 0 and false). contentState
        // is converted by ordinal position, so ContentState must declare its values in the same
        // order as the SDK enum.
        return IMeetingEngine.MeetingInfo(maxConferenceInfo.id,
                                          maxConferenceInfo.uuid,
                                          maxConferenceInfo.topic,
                                          maxConferenceInfo.no,
                                          "",
                                          0,
                                          maxConferenceInfo.duration,
                                          maxConferenceInfo.options,
                                          0,
                                          reOrderByState,
                                          maxConferenceInfo.isRejoin,
                                          maxConferenceInfo.mainVenue,
                                          maxConferenceInfo.password,
                                          //contentState
                                          IMeetingEngine.ContentState.fromInt(maxConferenceInfo.contentState.ordinal),
                                          false)
    }

    /**
     * The quality JSON is fetched on the service thread, and the callback receives it there.
     */
    override fun getQualityJson(callback: (json: String) -> Unit) {
        runOnServiceThread {
            callback(mMaxRoom.getQualityJson())
        }
    }

    /**
     * A parse failure is logged together with the body and yields null, which makes the caller
     * skip the notification.
     */
    private fun convertToMuteAudioInfo(bodyJson: String): MuteAudioInfo? {
        return try {
            Gson().fromJson(bodyJson, MuteAudioInfo::class.java)
        } catch (e: Exception) {
            LogHelper.error("convertToMuteAudioInfo error ${e.message} bodyJson: $bodyJson")
            null
        }
    }

    /**
     * Connect and reconnecting are forwarded for every media type, but a disconnect is forwarded
     * only for audio; any other state is only logged.
     */
    override fun onMediaConnectionState(type: MaxMediaType, status: MaxConnectionState) {
        printLog("onMediaConnectionState serverType: $type status: $status ")
        when (status) {
            MaxConnectionState.CONNECTION_CONNECT -> notifyNetDetectionObserverEvent(MediaConnectAction(type))

            MaxConnectionState.CONNECTION_RECONNECTING -> notifyNetDetectionObserverEvent(MediaReconnectingAction(type))

            MaxConnectionState.CONNECTION_DISCONNECT -> if (type == MaxMediaType.TYPE_AUDIO) {
                notifyNetDetectionObserverEvent(MediaDisconnectAction(type))
            }

            else -> {
                // do nothing
            }
        }
    }

    override fun onSignalConnectionState(status: MaxConnectionState) {
        printLog("onSignalConnectionState status: $status ")
    }

    //设备性能不足
    override fun onDevicePerformancePoor(type: MaxPerformanceType) {
        LogHelper.debug(TAG, "onDevicePerformancePoor type: $type")
    }

    /**
     * The uuid and signal value go unchanged to the net-detection listeners.
     */
    override fun onNetworkSignal(uuid: String, signal: Int) {
        LogHelper.debug(TAG, "onNetworkSignal uuid: $uuid signal: $signal")
        notifyNetDetectionObserverEvent(OnNetworkSignalNotifier(uuid, signal))
    }

    override fun onModeSettingUpdate(setting: MaxViewSetting) {
        printLog("onModeSettingUpdate enableWatermark: ${setting.enableWatermark} viewState: ${setting.viewState} name: ${setting.nickName}")
    }

    /**
     * Ignored until onInMeeting has set mMeetingInfo; after that, both the title and the password
     * are overwritten.
     */
    override fun onVirtualRoomUpdate(roomName: String, password: String) {
        printLog("onVirtualRoomUpdate roomName:$roomName")
        mMeetingInfo?.updateRoomTitle(roomName)
        mMeetingInfo?.meetingPassword = password
    }

    //会议端上编排
    override fun onLayoutChanged(layout: String) {
        printLog("onLayoutChanged: $layout")
        notifyMeetingObserverEvent { it.onLayoutChanged(layout) }
    }

    /**
     * Only MEETING_POINT_MUTE is decoded, into a MuteAudioInfo for audio listeners. Other topics
     * are only logged, and a body that fails to parse is dropped.
     */
    override fun onUnhandleMessageReceived(topic: String, bodyJson: String) {
        printLog("onUnhandleMessageReceived topic: $topic bodyJson: $bodyJson")
        if (topic == MEETING_POINT_MUTE) {
            val muteAudioInfo = convertToMuteAudioInfo(bodyJson)
            muteAudioInfo?.let {
                printLog("onAudioMute uuid: ${it.roomEndpointId} reason: fromUuid: ${it.fromId} fromNickname: ${it.operator.nickname}")
                notifyAudioEngineEvent(OnUnhandleMessageReceivedNotifier(it))
            }
        }

    }

    override fun onCloudRecordStatus(status: Int, operatorUid: String, reason: Int) {
        printLog("onCloudRecordStatus status: $status  operatorUid: $operatorUid reason: $reason")
        notifyCloudRecordObserverEvent { it.onCloudRecordStatus(status, operatorUid, reason) }
    }

    override fun onExtStateUpdate(uuid: String, preState: String, curState: String) {
        printLog("onExtStateUpdate uuid: $uuid preState: $preState curState: $curState")
    }

    //全体用户列表更新
    override fun onMembers(memberList: Array<MaxMember>) {
        // Rebuilds the list from the full snapshot, and userId falls back to deviceId when it is
        // empty. An empty array leaves the list empty but still notifies, and listeners get the
        // shared mMembers itself, so they see later edits.
        LogHelper.debug(TAG, "on user list update called, list size : ${memberList.size}")
        mMembers.clear()
        val list = mutableListOf<IMeetingEngine.MaxMEUser>()
        if (memberList.isNotEmpty()) {
            memberList.forEach {
                val roleInfo = UserHelper.toRoleInfo(it.role)
                // Only the local member's nickname and role are logged.
                if (it.self) {
                    printLog("onMembers nickname=${it.nickName} role=${roleInfo}")
                }
                list.add(IMeetingEngine.MaxMEUser(it.uuid,
                                                  if (TextUtils.isEmpty(it.userId)) it.deviceId else it.userId,
                                                  it.openId,
                                                  it.nickName,
                                                  it.avatar,
                                                  it.platformType,
                                                  it.osType,
                                                  it.audio,
                                                  it.audioSpeaker,
                                                  it.video,
                                                  it.desktop,
                                                  roleInfo,
                                                  it.self,
                                                  it.localRecord,
                                                  it.requestSpeaking,
                                                  it.requestSpeakingTime,
                                                  it.permissions))
            }
            mMembers.addAll(list)
        }
        notifyMeetingObserverEvent { it.onUsers(mMembers) }
    }

    /**
     * Role listeners get the option change asynchronously, through the service thread.
     */
    override fun onOptions(operationTime: Long, fromUuid: String, options: Map<String, Int>) {
        printLog("onOptionChanged fromUid = $fromUuid, operationTime =$operationTime options = $options ")
        notifyRoleObserverEvent(OnOptionsNotifier(fromUuid, operationTime, options))
    }

    override fun onUserJoin(member: MaxMember) {
        printLog("onUserJoin user name: ${member.nickName} uuid: ${member.uuid} " +
                 "userId: ${member.userId} deviceId: ${member.deviceId} platformType = ${member.platform} osType = ${member.osType}")
        val roleInfo = UserHelper.toRoleInfo(member.role)
        // Appended without checking for an existing entry with the same uuid; userId falls back to
        // deviceId as in onMembers.
        val maxMember = IMeetingEngine.MaxMEUser(member.uuid,
                                                 if (TextUtils.isEmpty(member.userId)) member.deviceId else member.userId,
                                                 member.openId,
                                                 member.nickName,
                                                 member.avatar,
                                                 member.platformType,
                                                 member.osType,
                                                 member.audio,
                                                 member.audioSpeaker,
                                                 member.video,
                                                 member.desktop,
                                                 roleInfo,
                                                 member.self,
                                                 member.localRecord,
                                                 member.requestSpeaking,
                                                 member.requestSpeakingTime,
                                                 member.permissions)
        mMembers.add(maxMember)
        notifyMeetingObserverEvent(OnUserJoinNotifier(maxMember))
    }

    override fun onUserLeave(uid: String, reason: MaxLeaveReason) {
        printLog("onUserLeave uid: $uid reason : $reason")

        // Only the first entry whose uid matches is removed, and a uid that has no entry is still
        // reported to listeners.
        val userList: MutableList<IMeetingEngine.MaxMEUser> = mutableListOf()
        mMembers.forEach {
            if (it.uid == uid) {
                userList.add(it)
            }
        }
        if (userList.isNotEmpty()) {
            mMembers.remove(userList[0])
        }
        // On a kick, the local user gets OnUserLeaveRemovedNotifier and anyone else gets
        // OnUserLeaveAlternateNotifier; other reasons use OnUserLeaveNotifier. If mMeetingInfo is
        // null, the uid comparison fails, so the kick is reported as another user's.
        if (reason == MaxLeaveReason.LEAVE_BY_KICK) {
            if (uid == mMeetingInfo?.meetingUID) { //离会通知
                notifyMeetingObserverEvent(OnUserLeaveRemovedNotifier)
            } else {
                notifyMeetingObserverEvent(OnUserLeaveAlternateNotifier(uid))
            }
        } else {
            notifyMeetingObserverEvent(OnUserLeaveNotifier(uid))
        }
    }

    override fun onPermitSpeaking(operationTime: Long, uuid: String) {
        printLog("onPermitSpeaking uid: $uuid operationTime: $operationTime")
        notifyRoleObserverEvent(OnPermitSpeakingNotifier(uuid))
    }

    /**
     * Clears the hand-raise flag on the first matching member; role listeners are notified even
     * when no member matches.
     */
    override fun onRevokeSpeakingRequest(operationTime: Long, fromUuid: String) {
        printLog("onRevokeSpeakingRequest uid: $fromUuid operationTime: $operationTime")
        val userList: MutableList<IMeetingEngine.MaxMEUser> = mutableListOf()
        mMembers.forEach {
            if (it.uid == fromUuid) {
                userList.add(it)
            }
        }
        if (userList.isNotEmpty()) {
            val maxUser = userList[0]
            maxUser.isHandsUp = false
        }
        notifyRoleObserverEvent(OnRevokeSpeakingRequestNotifier(fromUuid))
    }

    override fun onRejectSpeaking(operationTime: Long, uuid: String) {
        printLog("onRejectSpeaking uid: $uuid operationTime: $operationTime")
        notifyRoleObserverEvent(OnRejectSpeakingNotifier(uuid))
    }

    /**
     * Marks the first matching member as raising a hand and records operationTime as its hands-up
     * time; role listeners are notified even when no member matches.
     */
    override fun onRequestSpeaking(operationTime: Long, fromUuid: String) {
        printLog("onRequestSpeaking uid: $fromUuid operationTime: $operationTime")
        val userList: MutableList<IMeetingEngine.MaxMEUser> = mutableListOf()
        mMembers.forEach {
            if (it.uid == fromUuid) {
                userList.add(it)
            }
        }
        if (userList.isNotEmpty()) {
            val maxUser = userList[0]
            maxUser.isHandsUp = true
            maxUser.handsUpTime = operationTime
        }
        notifyRoleObserverEvent(OnRequestSpeakingNotifier(operationTime, fromUuid))
    }

    //主会场变更
    override fun onMainVenue(operationTime: Long, uuid: String, fromUuid: String,
                             fromUserId: String, fromNickname: String) {
        printLog("onMainVenueChanged operationTime: $operationTime uuid: $uuid  fromUid: $fromUuid fromUserId: $fromUserId fromNickname: $fromNickname")
        notifyRoleObserverEvent(MainVenueAction(uuid, fromUuid))
    }

    //角色消息更新
    override fun onRole(roleDetails: Array<RoleDetail>) {
        // Each detail is converted with UserHelper.toRoleInfo, and an empty array still sends an
        // empty list to role listeners.
        LogHelper.debug(TAG, "onRole roleArgument size: ${roleDetails.size}")
        val list = ArrayList<IMeetingEngine.RoleUpdateInfo>()
        if (roleDetails.isNotEmpty()) {
            roleDetails.forEach {
                LogHelper.debug(TAG, "onRole id: ${it.uuid}  type: ${it.role.type} reason: ${it.role.reason}")
                val roleInfo = UserHelper.toRoleInfo(it.role)
                list.add(IMeetingEngine.RoleUpdateInfo(it.uuid, it.fromUuid, roleInfo))
            }
        }
        notifyRoleObserverEvent(OnRoleNotifier(list))
    }

    //用户管控信息通知
    override fun onPermissions(uuid: String, permissions: ArrayList<String>) {
        // Stores a runnable for this update under ON_PERMISSION_UPDATE, replacing any earlier one,
        // so a role listener added later is replayed only the latest permissions. Current
        // listeners are then notified on the service thread.
        printLog("onPermissions uuid: $uuid size: ${permissions.size}")
        ListenerEventRunnable().apply {
            buildOnPermissionUpdateRunnable(uuid, permissions)
            synchronized(mListenersRunnableMap) { mListenersRunnableMap[ON_PERMISSION_UPDATE] = this }
        }
        notifyRoleObserverEvent(OnPermissionsNotifier(uuid, permissions))
    }

    /**
     * onMeetingDeInit runs before isInMeeting is cleared; from then on, getMembers returns null.
     */
    override fun onMeetingLeave(errorCode: Int) {
        printLog("onMeetingLeave")
        //会议生命结束
        onMeetingDeInit(errorCode)
        MLComponentCenter.meeting?.selfConfig?.isInMeeting = false
    }

    override fun onMultiStreamChanged(uuid: String, multiStreamInfo: ArrayList<Int>) {
        LogHelper.debug(TAG, "onMultiStreamChanged uuid: $uuid")
    }

    /**
     * Uses the same value mapping as convertMeetingState; the result, paired with uuid, replaces
     * mInitMeetingState before meeting listeners are told.
     */
    override fun onMediaPattern(pattern: MaxMediaPattern, uuid: String) {
        printLog("onMediaPattern pattern: $pattern value: ${pattern.getValue()} uuid: $uuid")
        val state: IMeetingEngine.MeetingState
        when (pattern.getValue()) {
            1 -> { //共享屏幕
                state = IMeetingEngine.MeetingState.Desktop
            }
            2 -> {//电子白板
                state = IMeetingEngine.MeetingState.Whiteboard
            }
            else -> {//视频
                state = IMeetingEngine.MeetingState.Video
            }
        }
        mInitMeetingState = IMeetingEngine.InitMeetingState(state, uuid)
        LogHelper.debug(TAG, "onConferenceUpdated onMeetingInfoUpdate: state is: $mInitMeetingState out")
        notifyMeetingObserverEvent { it.onMeetingInfoUpdate(mInitMeetingState!!) }
    }

    /**
     * The progress percentage and JSON go unchanged to the net-detection listeners.
     */
    override fun onChecking(percent: Int, json: String) {
        printLog("onChecking percent: $percent json: $json")
        notifyNetDetectionObserverEvent(CheckingAction(percent, json))
    }

    override fun onEndUp() {
        printLog("onEndUp")
        notifyMeetingObserverEvent(EndUpAction)
    }

    override fun onNickname(uuid: String, nickname: String) {
        printLog("onNickname uid: $uuid, nickname: $nickname")
        notifyMeetingObserverEvent(OnNicknameNotifier(uuid, nickname))
    }

    companion object {
        private const val TAG = "MeetingEngine"
        private const val MAX_APPLY_QUEUE = 100
        /**
         * The map key under which onPermissions stores its replay runnable.
         */
        const val ON_PERMISSION_UPDATE = "onPermissionUpdate"

        // 标记会议禁用开启音频
        const val MEETING_POINT_MUTE = "meeting.confservice.roomendpoint.mute.v2"
    }
}
