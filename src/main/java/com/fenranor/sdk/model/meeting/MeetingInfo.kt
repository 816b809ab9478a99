/*
 * Holds the live state of one meeting as RxJava subjects, so each value can be read directly and
 * also watched as it changes. Each BehaviorSubject keeps its latest value, seeded from the
 * constructor or a fixed default. Kotlin properties read that value with value!! and write it with
 * onNext, and most matching observables add distinctUntilChanged so subscribers see only real
 * changes. PublishSubjects carry one-off events such as members joining, leaving or changing role.
 * The member methods change the one shared list in place and then re-emit that same list so list
 * observers refresh.
 */
package com.fenranor.sdk.model.meeting

import app.util.LogHelper

import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.media.NetworkDetectionInfo
import com.fenranor.sdk.model.media.NetworkQualityInfo

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Constructor arguments without val or var only seed their subjects. After construction the
 * subject is the single source for that value, read and written through the property of the same
 * name.
 */
class MeetingInfo(
    val meetingId: String,
    val sessionId: String,
    var meetingBeginNanoTime: Long,
    val meetingCreateNanoTime: Long,
    state: State,
    members: MutableList<MeetingMember>?,
    val config: MeetingConfig,
    maxApplyQueue: Int,
    mainVenueUid: String = "",
    unmuteSelfEnable: Boolean = true,
    isMeetingLocked: Boolean = false,
    isMeetingMuted: Boolean = false,
    isOptionHostWhiteboardEnable: Boolean = false,
    isOptionHostShareEnable: Boolean = false,
    allowSelfChangeNickNameEnable: Boolean = false,
    isTurnOnVideoSelfEnable: Boolean = true,
    isLocalHandsUp: Boolean = false,
    activeUid: String = "",
    var lastMemberListType: MemberListType = MemberListType.Participant,
    var topic: String = "",
    var contentState: IMeetingEngine.ContentState? = IMeetingEngine.ContentState.CONTENT_NONE,
    var isOpenDSSWhiteboard: Boolean
) {
    /**
     * Copies the given list, so later addMember and removeMember calls never change the caller's
     * list, and a null list starts the meeting empty. The list held here is then mutated in place
     * and re-emitted, so a subscriber that keeps a received reference also sees later changes.
     */
    private val mMembersSubject: BehaviorSubject<MutableList<MeetingMember>> =
        BehaviorSubject.createDefault(members?.toMutableList() ?: mutableListOf())
    private val mStateSubject: BehaviorSubject<State> = BehaviorSubject.createDefault(state)
    private val mIsMeetingLocked: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(isMeetingLocked)
    private val mIsUnmuteSelfEnable: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(unmuteSelfEnable)
    private val mIsTurnOnVideoSelfEnable: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(isTurnOnVideoSelfEnable)
    private val mOptionHostShareEnable: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(isOptionHostShareEnable)
    private val mOptionHostWhiteboardEnable: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(isOptionHostWhiteboardEnable)
    private val mAllowSelfChangeNickNameEnable: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(allowSelfChangeNickNameEnable)
    /**
     * The whiteboard, share and mark permissions all start true, because no constructor argument
     * seeds them.
     */
    private val mOpenWhiteBoardEnable: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    private val mCloseWhiteBoardEnable: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(true)
    private val mOpenShareEnable: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    private val mCloseShareEnable: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    private val mMarkEnable: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    private val mIsMeetingMuted: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(isMeetingMuted)
    /**
     * These event streams keep no value, so a subscriber attached after an emission never receives
     * it.
     */
    private val mMemberJoinSubject: PublishSubject<MeetingMember> = PublishSubject.create()
    private val mMemberLeaveSubject: PublishSubject<MeetingMember> = PublishSubject.create()
    private val mMemberRoleUpdateSubject: PublishSubject<IMeetingEngine.RoleUpdateInfo> = PublishSubject.create()
    private val mMainVenueUidSubject: BehaviorSubject<String> = BehaviorSubject.createDefault(mainVenueUid)
    private val activeUidSubject = BehaviorSubject.createDefault(activeUid)
    private val mIsLocalHandsUpSubject: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(isLocalHandsUp)
    private val mInfoRemoveSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * Starts false, and only the isRejoining setter changes it.
     */
    private val mRejoiningSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val mMemberAudioChangeSubject: PublishSubject<MeetingMember> = PublishSubject.create()
    private val mMemberVideoChangeSubject: PublishSubject<MeetingMember> = PublishSubject.create()
    private val mActiveVideoEnabledSubject: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(true)
    /**
     * The first-frame flag starts false and is cleared again whenever activeVideoEnable is set to
     * false. The frame-size flag starts true.
     */
    private val activeVideoFirstFrameAvailable = BehaviorSubject.createDefault(false)
    private val activeVideoFrameSizeAvailable = BehaviorSubject.createDefault(true)
    //重连成功后接口是否更新 meetMembers
    private val mIsReconnectMemberUpdate: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val backHomeSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val stateOwnerSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    private val mMeetingActivityOnPauseSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    //判断当前是否在主会场模式
    private val mIsInMainVenueModeSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(mainVenueUid.isNotEmpty())

    /**
     * Starts as an empty list. updateSelfMemberRole and updateMemberRole push the self member's
     * permissions here.
     */
    private val mSelfRolePermissionChangeSubject: BehaviorSubject<ArrayList<String>> = BehaviorSubject.createDefault(arrayListOf())

    private val mNetworkQualityInfoSubject: BehaviorSubject<NetworkQualityInfo> = BehaviorSubject.createDefault(NetworkQualityInfo())
    private val mNetworkDetectionInfoSubject: BehaviorSubject<NetworkDetectionInfo> = BehaviorSubject.createDefault(NetworkDetectionInfo())

    private val mMeetingPasswordSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    private val meetingUIDSubject = BehaviorSubject.createDefault("")

    private val activeAudioUserUidSubject = BehaviorSubject.createDefault("")
    /**
     * Built once at construction rather than on each access. A new subscriber first receives the
     * current uid, then only changed values.
     */
    val activeAudioUserUidObservable = activeAudioUserUidSubject.distinctUntilChanged()

    private val selfIsHostSubject = BehaviorSubject.createDefault(false)

    private val isLocalShareSubject = BehaviorSubject.createDefault(false)

    private val audioFocusStatusSubject = BehaviorSubject.createDefault(AudioFocusStatus.GAIN)
    val audioFocusStatusObservable = audioFocusStatusSubject.distinctUntilChanged()

    /**
     * 当前本地用户网络信号状态
     */
    private val localNetworkSignalSubject = BehaviorSubject.createDefault(3)
    /**
     * Starts at 3 before any signal value is set. Setting the same level again emits nothing on
     * this stream.
     */
    val localNetworkSignalObservable = localNetworkSignalSubject.distinctUntilChanged()
    /**
     * 分会场id
     */
    var meetingUID = ""
        set(value) {
            // Stores the value and then emits it, so the property and meetingUIDObservable stay in
            // step. Both start as an empty string.
            field = value
            meetingUIDSubject.onNext(value)
        }
    var meetingPassword = ""
        set(value) {
            field = value
            mMeetingPasswordSubject.onNext(value)
        }
    var activeAudioUserUid: String
        get() = activeAudioUserUidSubject.value!!
        set(value) = activeAudioUserUidSubject.onNext(value)

    //大屏显示主讲嘉宾
    var activeUid: String
        get() = activeUidSubject.value!!
        set(value) = activeUidSubject.onNext(value)

    /**
     * Turning the active video off also clears activeVideoFirstFrameRendered, so after it is
     * turned back on, observers wait for a fresh first frame instead of seeing the old flag.
     * Turning it on leaves that flag unchanged.
     */
    var activeVideoEnable: Boolean
        get() = mActiveVideoEnabledSubject.value!!
        set(value) {
            mActiveVideoEnabledSubject.onNext(value)
            //关闭后需要重置首帧回调状态
            if (!value) {
                activeVideoFirstFrameRendered = false
            }
        }

    var activeVideoFirstFrameRendered: Boolean
        get() = activeVideoFirstFrameAvailable.value!!
        set(value) = activeVideoFirstFrameAvailable.onNext(value)

    var activeVideoFrameSizeOK: Boolean
        get() = activeVideoFrameSizeAvailable.value!!
        set(value) = activeVideoFrameSizeAvailable.onNext(value)


    var audioFocusStatus: AudioFocusStatus
        get() = audioFocusStatusSubject.value!!
        set(value) = audioFocusStatusSubject.onNext(value)

    var localNetworkSignal: Int
        get() = localNetworkSignalSubject.value!!
        set(value) = localNetworkSignalSubject.onNext(value)

    // 是否能打开白板
    var isOpenWhiteBoardEnable: Boolean
        get() = mOpenWhiteBoardEnable.value!!
        set(value) {
            mOpenWhiteBoardEnable.onNext(value)
        }

    /**
     * Built anew on each access. Each subscriber gets the current value first, then only changed
     * values.
     */
    val openWhiteBoardEnableObservable: Observable<Boolean>
        get() = mOpenWhiteBoardEnable.distinctUntilChanged()

    // 是否能关闭白板
    val closeWhiteBoardEnableObservable: Observable<Boolean>
        get() = mCloseWhiteBoardEnable.distinctUntilChanged()

    var isCloseWhiteBoardEnable: Boolean
        get() = mCloseWhiteBoardEnable.value!!
        set(value) {
            mCloseWhiteBoardEnable.onNext(value)
        }

    // 是否能开始共享
    var isOpenShareEnable: Boolean
        get() = mOpenShareEnable.value!!
        set(value) {
            mOpenShareEnable.onNext(value)
        }

    // 是否能开始共享
    val openShareEnableObservable: Observable<Boolean>
        get() = mOpenShareEnable.distinctUntilChanged()

    // 是否能停止共享
    var isCloseShareEnable: Boolean
        get() = mCloseShareEnable.value!!
        set(value) {
            mCloseShareEnable.onNext(value)
        }

    // 是否能停止共享
    val closeShareEnableObservable: Observable<Boolean>
        get() = mCloseShareEnable.distinctUntilChanged()

    var state: State
        get() = mStateSubject.value!!
        set(value) {
            mStateSubject.onNext(value)
        }

    /**
     * Delegates to config, so this class keeps no copy of the local video or audio flag and their
     * streams come from config too.
     */
    val localVideoEnable: Boolean
        get() = config.localVideoEnable

    val localVideoEnableObservable: Observable<Boolean>
        get() = config.localVideoEnableObservable


    val localAudioEnable: Boolean
        get() = config.localAudioEnable

    val localAudioEnableObservable: Observable<Boolean>
        get() = config.localAudioEnableObservable

    /**
     * Appends to the shared list with no duplicate check, re-emits the list, and only then
     * publishes the join event. Join subscribers therefore already find the member in memberList.
     */
    fun addMember(member: MeetingMember) {
        mMembersSubject.value!!.add(member)
        mMembersSubject.onNext(mMembersSubject.value!!)
        mMemberJoinSubject.onNext(member)
    }

    /**
     * Removes by equality. If the member is absent, remove returns false, but the list is still
     * re-emitted and the leave event is still published. The log line records which case happened.
     */
    fun removeMember(member: MeetingMember) {
        val isRemove = mMembersSubject.value!!.remove(member)
        mMembersSubject.onNext(mMembersSubject.value!!)
        mMemberLeaveSubject.onNext(member)

        LogHelper.log("removeMember : $member isRemove: $isRemove mMembersSubject value: ${mMembersSubject.values} mMemberLeaveSubject: $mMemberLeaveSubject")
    }

    /**
     * Null is treated as an empty uid, which turns main-venue mode off. The unchanged member list
     * is re-emitted last, so list observers redraw after both the uid and the mode flag hold their
     * new values.
     */
    fun updateMainVenue(mainVenueUid: String?) {
        val uid = mainVenueUid ?: ""
        this.mainVenueUid = uid
        mIsInMainVenueMode = uid.isNotEmpty()
        mMembersSubject.onNext(mMembersSubject.value!!)
    }

    /**
     * Applies the role to the first member flagged isSelf, if there is one. The permissions are
     * published either way, but this method does not re-emit the member list.
     */
    fun updateSelfMemberRole(roleInfo: IMeetingEngine.RoleInfo) {
        val member = this.memberList.firstOrNull{ it.isSelf }
        if (member != null)
            member.setRoleInfo(roleInfo)
        mSelfRolePermissionChangeSubject.onNext(roleInfo.permissions)
    }

    /**
     * Updates only the first member with a matching uid. An unknown uid changes nothing, but the
     * list is still re-emitted.
     */
    fun updateMemberPermissions(uid: String, permissions: ArrayList<String>) {
        val member = this.memberList.firstOrNull{ it.uid == uid }
        if (member != null)
            member.permissions = permissions
        mMembersSubject.onNext(mMembersSubject.value!!)
    }

    /**
     * Members not found are skipped and get no role event. A matched self member first pushes its
     * new permissions to the self-permission stream, then the role event follows. The list is
     * emitted once after the loop, even for empty input. For example, infos for a known uid A and
     * an unknown X give one role event for A and one list emission.
     */
    fun updateMemberRole(infos: ArrayList<IMeetingEngine.RoleUpdateInfo>) {
        for (info in infos) {
            val member = this.memberList.firstOrNull{ it.uid == info.uid }
            if (member != null) {
                member.setRoleInfo(info.role)
                if (member.isSelf) {
                    mSelfRolePermissionChangeSubject.onNext(info.role.permissions)
                }
                mMemberRoleUpdateSubject.onNext(info)
            }
        }
        mMembersSubject.onNext(mMembersSubject.value!!)
    }

    /**
     * Keeps the topic field and the topic stream in step. Assigning topic directly changes only
     * the field and notifies no one.
     */
    fun updateRoomTitle(roomTitle: String) {
        topic = roomTitle
        mTopicSubject.onNext(roomTitle)
    }

    /**
     * Has no duplicate filter, so every set of mainVenueUid is delivered, even a repeat of the
     * same uid.
     */
    val mainVenueUidObservable: Observable<String>
        get() = mMainVenueUidSubject

    var mainVenueUid: String
        get() = mMainVenueUidSubject.value!!
        set(value) = mMainVenueUidSubject.onNext(value)

    val markEnableObservable: Observable<Boolean>
        get() = mMarkEnable.distinctUntilChanged()

    var isMarkEnable: Boolean
        get() = mMarkEnable.value!!
        set(value) = mMarkEnable.onNext(value)

    var isMeetingMuted: Boolean
        get() = mIsMeetingMuted.value!!
        set(value) = mIsMeetingMuted.onNext(value)

    val isMeetingMutedObservable: Observable<Boolean>
        get() = mIsMeetingMuted.distinctUntilChanged()

    /**
     * Unlike isMeetingMutedObservable, this passes repeated values through to subscribers.
     */
    fun onMeetingMutedChangeObservable(): Observable<Boolean> = mIsMeetingMuted

    /**
     * Setting this replaces the shared list with the caller's own instance, which later addMember
     * and removeMember calls then mutate.
     */
    var memberList: MutableList<MeetingMember>
        get() = mMembersSubject.value!!
        set(value) = mMembersSubject.onNext(value)

    var isMeetingLocked: Boolean
        get() = mIsMeetingLocked.value!!
        set(value) = mIsMeetingLocked.onNext(value)

    /**
     * Returns this same instance, not a copy.
     */
    fun provideSelf(): MeetingInfo = this

    /**
     * Each emission is copied into a new List, so subscribers get a snapshot that later in-place
     * changes don't affect. No duplicate filter is applied.
     */
    val membersObservable: Observable<List<MeetingMember>>
        get() = mMembersSubject.map { it.toList() }

    /**
     * Hands out the live mutable list itself rather than a copy.
     */
    fun onMemberListChangedObservable(): Observable<MutableList<MeetingMember>> = mMembersSubject

    /**
     * Only forwards the member as an audio or video change event. The member list is neither
     * changed nor re-emitted.
     */
    fun hasMemberAudioChange(member: MeetingMember) =
            mMemberAudioChangeSubject.onNext(member)

    fun hasMemberVideoChange(member: MeetingMember) =
            mMemberVideoChangeSubject.onNext(member)

    val stateOwnerObservable: Observable<String>
        get() = stateOwnerSubject.distinctUntilChanged()

    val meetingStateObservable: Observable<State>
        get() = mStateSubject.distinctUntilChanged()

    var stateOwner: String
        get() = stateOwnerSubject.value!!
        set(value) = stateOwnerSubject.onNext(value)

    val activeUidObservable: Observable<String>
        get() = activeUidSubject.distinctUntilChanged()

    var isAllowSelfChangeNickNameEnable: Boolean
        get() = mAllowSelfChangeNickNameEnable.value!!
        set(value) {
            mAllowSelfChangeNickNameEnable.onNext(value)
        }

    val isAllowSelfChangeNickNameEnableObservable: Observable<Boolean>
        get() = mAllowSelfChangeNickNameEnable.distinctUntilChanged()

    var isTurnOnVideoSelfEnable: Boolean
        get() = mIsTurnOnVideoSelfEnable.value!!
        set(value) {
            mIsTurnOnVideoSelfEnable.onNext(value)
        }

    val activeVideoEnableObservable: Observable<Boolean>
        get() = mActiveVideoEnabledSubject.distinctUntilChanged()

    val activeVideoFirstFrameObservable: Observable<Boolean>
        get() = activeVideoFirstFrameAvailable.distinctUntilChanged()

    val activeVideoFrameSizeOKObservable: Observable<Boolean>
        get() = activeVideoFrameSizeAvailable.distinctUntilChanged()

    var selfIsHost : Boolean
        get() = selfIsHostSubject.value!!
        set(value) =  selfIsHostSubject.onNext(value)

    val selfIsHostObservable: Observable<Boolean>
        get() = selfIsHostSubject.distinctUntilChanged()


    var isLocalShare : Boolean
        get() = isLocalShareSubject.value!!
        set(value) =  isLocalShareSubject.onNext(value)

    val isLocalShareObservable: Observable<Boolean>
        get() = isLocalShareSubject.distinctUntilChanged()

    var isBackHome: Boolean
        get() = backHomeSubject.value!!
        set(value) = backHomeSubject.onNext(value)

    val isBackHomeObservable: Observable<Boolean>
        get() = backHomeSubject.distinctUntilChanged()

    /**
     * Raw PublishSubjects: only subscribers attached before an event receive it.
     */
    fun onMemberJoinObservable(): Observable<MeetingMember> = mMemberJoinSubject

    fun onMemberLeaveObservable(): Observable<MeetingMember> = mMemberLeaveSubject

    fun onMemberRoleUpdateObservable(): Observable<IMeetingEngine.RoleUpdateInfo> = mMemberRoleUpdateSubject

    var mIsInMainVenueMode: Boolean
        get() = mIsInMainVenueModeSubject.value!!
        set(value) = mIsInMainVenueModeSubject.onNext(value)

    val mIsInMainVenueModeObservable: Observable<Boolean>
        get() = mIsInMainVenueModeSubject.distinctUntilChanged()

    /**
     * Raw BehaviorSubjects: these replay the current value to each new subscriber and pass
     * repeats.
     */
    fun onMeetingVideoSelfEnableChange(): Observable<Boolean> = mIsTurnOnVideoSelfEnable

    fun onMeetingBanRemoteUnmuteChangeObservable(): Observable<Boolean> = mIsUnmuteSelfEnable

    /**
     * ArrayList equality compares contents in order, so re-sending the same permissions emits
     * nothing, while the same ones in a different order do emit.
     */
    fun onSelfRolePermissionsChangeObservable(): Observable<ArrayList<String>> =
        mSelfRolePermissionChangeSubject.distinctUntilChanged()

    fun onMeetingLockedChangedObservable(): Observable<Boolean> = mIsMeetingLocked

    fun onApplyCancelObservable(): Observable<String> = mInfoRemoveSubject.distinctUntilChanged()

    var isRejoining: Boolean
        get() = mRejoiningSubject.value!!
        set(value) {
            mRejoiningSubject.onNext(value)
        }

    val isRejoiningObservable: Observable<Boolean>
        get() = mRejoiningSubject.distinctUntilChanged()

    /**
     * Has no duplicate filter, so each refreshIsReconnectMemberUpdate call reaches subscribers
     * even though the value is already true.
     */
    val isReconnectMemberUpdateObservable: Observable<Boolean>
        get() = mIsReconnectMemberUpdate

    /**
     * Only ever pushes true, and nothing in this class sets the value back to false.
     */
    fun refreshIsReconnectMemberUpdate() {
        mIsReconnectMemberUpdate.onNext(true)
    }

    var isOptionHostShareEnable: Boolean
        get() = mOptionHostShareEnable.value!!
        set(value) {
            mOptionHostShareEnable.onNext(value)
        }

    val isOptionHostShareEnableObservable: Observable<Boolean>
        get() = mOptionHostShareEnable.distinctUntilChanged()

    var isOptionHostWhiteboardEnable: Boolean
        get() = mOptionHostWhiteboardEnable.value!!
        set(value) {
            mOptionHostWhiteboardEnable.onNext(value)
        }

    val isOptionHostWhiteboardEnableObservable: Observable<Boolean>
        get() = mOptionHostWhiteboardEnable.distinctUntilChanged()

    var isUnmuteSelfEnable: Boolean
        get() = mIsUnmuteSelfEnable.value!!
        set(value) {
            mIsUnmuteSelfEnable.onNext(value)
        }

    var meetingActivityOnPause: Boolean
        get() = mMeetingActivityOnPauseSubject.value!!
        set(value) {
            mMeetingActivityOnPauseSubject.onNext(value)
        }

    val meetingActivityOnPauseObservable: Observable<Boolean>
        get() = mMeetingActivityOnPauseSubject.distinctUntilChanged()

    val isMeetingLockedObservable: Observable<Boolean>
        get() = mIsMeetingLocked.distinctUntilChanged()


    /**
     * Starts from a default NetworkQualityInfo. Duplicate filtering on its observable relies on
     * that class's equals.
     */
    var networkQualityInfo: NetworkQualityInfo
        get() = mNetworkQualityInfoSubject.value!!
        set(value) {
            mNetworkQualityInfoSubject.onNext(value)
        }

    val networkQualityInfoObservable: Observable<NetworkQualityInfo>
        get() = mNetworkQualityInfoSubject.distinctUntilChanged()

    var networkDetectionInfo: NetworkDetectionInfo
        get() = mNetworkDetectionInfoSubject.value!!
        set(value) {
            mNetworkDetectionInfoSubject.onNext(value)
        }

    /**
     * Unlike networkQualityInfoObservable, this stream has no duplicate filter, so every
     * assignment is delivered.
     */
    val networkDetectionInfoObservable: Observable<NetworkDetectionInfo>
        get() = mNetworkDetectionInfoSubject

    val meetingPasswordObservable: Observable<String>
        get() = mMeetingPasswordSubject.distinctUntilChanged()

    val meetingUIDObservable: Observable<String>
        get() = meetingUIDSubject.distinctUntilChanged()

    /**
     * Type of lastMemberListType, which defaults to Participant.
     */
    enum class MemberListType {
        Participant,
        HandsUpMember,
    }

    /**
     * The value held by the state property and streamed by meetingStateObservable.
     */
    enum class State {
        /**
         * 普通视频/音频会议
         */
        Video,

        /**
         * 白板
         */
        Whiteboard,

        /**
         * 屏幕共享发起端
         */
        ScreenShareStarter,

        /**
         * 屏幕共享订阅端
         */
        ScreenShareSubscriber

    }

    enum class NetworkQualityType{
        NETWORK,
        QUALITY,
        NONE
    }
    /**
     * Declared after the other properties, so it is initialised last, from the constructor's
     * topic. updateRoomTitle is its only writer in this class.
     */
    private val mTopicSubject = BehaviorSubject.createDefault(topic)
    val topicSubjectObservable = mTopicSubject.distinctUntilChanged()

    /**
     * Null until set from outside, and nothing in this class writes it.
     */
    var lastState: State? = null
}
