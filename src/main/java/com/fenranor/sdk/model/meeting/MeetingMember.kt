/*
 * Holds one meeting participant's state. Most changeable attributes live in RxJava
 * BehaviorSubjects, so callers can read the current value at once through a property or subscribe
 * to changes. Each setter pushes into its subject, and each matching observable replays the latest
 * value to new subscribers, usually filtered with distinctUntilChanged. The init block at the end
 * seeds every subject from the constructor arguments or fixed defaults, so the `value!!` getters
 * hold once construction has finished. Identity is the uid alone, which both equals and hashCode
 * use.
 */
package com.fenranor.sdk.model.meeting

import app.util.LogHelper
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.media.StatisticsInfo
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Constructor parameters without val are only seeds: the init block and field initializers copy
 * them into subjects or plain fields, and later reads go through the properties. cameraOpenTiem
 * defaults to the time of construction.
 */
class MeetingMember(
    name: String?,
    val uid: String,
    val userId: String,
    audioEnable: Boolean,
    speakerEnable: Boolean,
    videoEnable: Boolean,
    isSelf: Boolean,
    initialViewState: ViewState,
    platformType: String,
    platformOSType: String,
    avatar: String,
    role: IMeetingEngine.RoleInfo,
    isLocalRecording: Boolean,
    isMainVenue: Boolean,
    isHandsUp: Boolean,
    handsUpTime: Long,
    permissions: ArrayList<String>,
    cameraOpenTiem: Long = System.currentTimeMillis()
) {

    /**
     * Plain copy of the main-venue flag. setIsMainVenue updates it together with
     * isMainVenueSubject, while assigning this property directly, or mMainVenue, changes only one
     * of the two.
     */
    var isMainVenue: Boolean = isMainVenue
    private val isMainVenueSubject: BehaviorSubject<Boolean>
    fun setIsMainVenue(isMainVenue: Boolean) {
        this.isMainVenue = isMainVenue
        isMainVenueSubject.onNext(isMainVenue)
    }

    /**
     * Reads and writes go through audioEnable. Starting from false, setting true, true, then false
     * makes a subscriber that joined at the start see false, true, false, because repeats are
     * dropped.
     */
    var isAudioEnable: Boolean
        get() = audioEnable.value!!
        set(value) {
            this.audioEnable.onNext(value)
        }
    val isAudioEnableObservable: Observable<Boolean>
        get() {
            return audioEnable.distinctUntilChanged()
        }
    private val audioEnable: BehaviorSubject<Boolean>

    var isSpeakerEnable: Boolean
        get() = speakerEnable.value!!
        set(value) {
            this.speakerEnable.onNext(value)
        }
    val isSpeakerEnableObservable: Observable<Boolean>
        get() {
            return speakerEnable.distinctUntilChanged()
        }
    private val speakerEnable: BehaviorSubject<Boolean>

    var isVideoEnable: Boolean
        get() = videoEnable.value!!
        set(value) {
            this.videoEnable.onNext(value)
        }
    val isVideoEnableObservable: Observable<Boolean>
        get() {
            return videoEnable.distinctUntilChanged()
        }
    private val videoEnable: BehaviorSubject<Boolean>

    var name: String
        get() {
            return nameSubject.value!!
        }
        set(name) {
            nameSubject.onNext(name)
        }

    private val nameSubject: BehaviorSubject<String>
    val nameObservable: Observable<String>
        get() {
            return nameSubject.distinctUntilChanged()
        }

    var isHandsUp: Boolean
        get() = isHandsUpSubject.value!!
        set(value) {
            this.isHandsUpSubject.onNext(value)
        }
    val isHandsUpObservable: Observable<Boolean>
        get() {
            return isHandsUpSubject.distinctUntilChanged()
        }
    private val isHandsUpSubject: BehaviorSubject<Boolean>

    /**
     * Plain field with no subject, so changes are not observable and are not tied to isHandsUp.
     */
    var handsUpTime: Long = handsUpTime
    var permissions: ArrayList<String> = permissions

    var roleType: Int
        get() {
            return isRoleTypeSubject.value!!
        }
        set(roleType) {
            isRoleTypeSubject.onNext(roleType)
        }
    /**
     * Returns the subject without distinctUntilChanged, so every roleType assignment emits, even
     * with an unchanged value.
     */
    val roleTypeObservable: Observable<Int>
        get() {
            return isRoleTypeSubject
        }
    /**
     * role and roleSubject stay in step only through setRoleInfo. roleType is a separate subject
     * seeded from role.type and is not updated when the role changes.
     */
    var role: IMeetingEngine.RoleInfo = role

    private val isRoleTypeSubject: BehaviorSubject<Int>
    private val roleSubject: BehaviorSubject<IMeetingEngine.RoleInfo>
    val roleObservalbe: Observable<IMeetingEngine.RoleInfo>
        get() {
            return roleSubject.distinctUntilChanged()
        }
    private val initial: BehaviorSubject<Boolean>
    val isInitialObservable: Observable<Boolean>
        get() {
            return initial.distinctUntilChanged()
        }
    var mMainVenue: Boolean
        get() = isMainVenueSubject.value!!
        set(value) {
            isMainVenueSubject.onNext(value)
        }
    /**
     * Starts false whatever the constructor arguments are.
     */
    var isInitial
        get() = initial.value!!
        set(initail) {
            this.initial.onNext(initail)
        }

    private val userStaticsSubject: BehaviorSubject<StatisticsInfo.UserStatistics>
    private val volume: BehaviorSubject<Int>
    private val realVolume: BehaviorSubject<Double>
    private val remoteVideoFirstFrameAvailable: BehaviorSubject<Boolean>
    private val remoteVideoFrameSizeAvailable: BehaviorSubject<Boolean>

    val remoteVideoFirstFrameObservable: Observable<Boolean>
        get() {
            return remoteVideoFirstFrameAvailable.distinctUntilChanged()
        }
    val remoteVideoFrameSizeOKObservable: Observable<Boolean>
        get() {
            return remoteVideoFrameSizeAvailable.distinctUntilChanged()
        }
    val volumeObservable: Observable<Int>
        get() {
            return volume.distinctUntilChanged()
        }
    val realVolumeObservable: Observable<Double>
        get() {
            return realVolume.distinctUntilChanged()
        }

    var cameraOpenTiem: Long = cameraOpenTiem

    private val mLocalVideoEnableSubject: BehaviorSubject<Boolean>

    var localVideoEnable : Boolean
        get() = mLocalVideoEnableSubject!!.value!!
        set(enable) {
            mLocalVideoEnableSubject.onNext(enable)
        }

    val localVideoEnableObservable: Observable<Boolean>
        get() {
            return mLocalVideoEnableSubject.distinctUntilChanged()
        }

    /**
     * The setter emits to volume before storing the field. A subscriber that reads micVolume
     * synchronously inside its callback still sees the previous value, because the getter reads
     * the field, not the subject.
     */
    var micVolume: Int = 0
    set(value)
    {
        volume.onNext(value)
        field = value

    }


    /**
     * Logs, stores the role, then emits it. roleObservalbe drops emissions equal to the previous
     * one, so RoleInfo equality decides whether subscribers are notified.
     */
    fun setRoleInfo(role: IMeetingEngine.RoleInfo) {
        LogHelper.info(TAG,"setRoleInfo = $role")
        this.role = role
        roleSubject.onNext(role)
    }

   /**
    * Returns 3, the value seeded in init, until setNetworkLevel is called.
    */
   fun getNetworkLevel(): Int {
        return networkSignalLevelSubject.value!!;
    }

    fun setNetworkLevel(value: Int) {
        networkSignalLevelSubject.onNext(value);
    }

    val networkSignalLevelObservable: Observable<Int>
        get() {
            return networkSignalLevelSubject.distinctUntilChanged()
        }

    private val networkSignalLevelSubject: BehaviorSubject<Int>

    /**
     * 质量报告
     */
    var userStatics: StatisticsInfo.UserStatistics
        get() = userStaticsSubject.value!!
        set(userStatics) {
            userStaticsSubject.onNext(userStatics)
        }

    /**
     * Exposes the subject directly, so every assignment of userStatics is delivered, including
     * equal reports.
     */
    val userStatisticsObservable: Observable<StatisticsInfo.UserStatistics>
        get() = userStaticsSubject

    var isInCurrentPage: Boolean
        get() {
            return isInCurrentPageSubject.value!!
        }
        set(boo) {
            isInCurrentPageSubject.onNext(boo)
        }
    private val isInCurrentPageSubject: BehaviorSubject<Boolean>
    /**
     * Returns the same distinctUntilChanged chain, built once in init, rather than building a new
     * one on each call.
     */
    val isInCurrentPageObservable: Observable<Boolean>
        get() = inCurrentPageObservable
    private val inCurrentPageObservable: Observable<Boolean>

    var remoteVideoFirstFrameRendered: Boolean
        get() = remoteVideoFirstFrameAvailable.value!!
        set(remoteVideoFirstFrameOK) {
            remoteVideoFirstFrameAvailable.onNext(remoteVideoFirstFrameOK)
        }

    /**
     * Starts true, unlike the first-frame flag, which starts false.
     */
    var remoteVideoFrameSizeOK: Boolean
        get() = remoteVideoFrameSizeAvailable.value!!
        set(remoteVideoFrameSizeOK) {
            remoteVideoFrameSizeAvailable.onNext(remoteVideoFrameSizeOK)
        }

    val platformType: String = platformType
    val platformOSType : String = platformOSType
    var property = 0
    val isSelf : Boolean = isSelf

    val initialViewState: ViewState = initialViewState
    val avatar: String = avatar

    var isLocalRecording: Boolean = isLocalRecording

    override fun toString(): String {
        return "name = ${this.name}. uid = $uid, audioEnable = $isAudioEnable, speakerEnable= $isSpeakerEnable" +
                " videoEnable = $isVideoEnable, isSelf = $isSelf, initial = $isInitial, initialViewState = ${initialViewState.name} role = $role"
    }
    /**
     * hashCode and equals depend only on uid, so two members with the same uid but different names
     * or flags match each other in sets and maps.
     */
    override fun hashCode(): Int {
        return uid.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is MeetingMember && (other === this || other.uid == uid)
    }

    enum class ViewState {
        Video, ShareScreenPublisher, ShareScreenSubscriber
    }
    companion object {
        private const val TAG = "MeetingMember"
        const val MIN_AUDIO = 1638.3500000000001
    }

    /**
     * Runs after every property initializer declared above it, which is why the subject-backed
     * properties have no initializers and are assigned here. localVideoEnable starts from the same
     * videoEnable argument as isVideoEnable, but it is a separate subject.
     */
    init {
        // A null name is stored as an empty string, so the subject always holds a non-null value.
        nameSubject = BehaviorSubject.createDefault(name ?: "")
        this.audioEnable = BehaviorSubject.createDefault(audioEnable)
        this.speakerEnable = BehaviorSubject.createDefault(speakerEnable)
        this.videoEnable = BehaviorSubject.createDefault(videoEnable)
        isHandsUpSubject = BehaviorSubject.createDefault(isHandsUp)
        initial = BehaviorSubject.createDefault(false)
        userStaticsSubject = BehaviorSubject.createDefault(StatisticsInfo.UserStatistics())
        volume = BehaviorSubject.createDefault(0)
        realVolume = BehaviorSubject.createDefault(0.0)
        remoteVideoFirstFrameAvailable = BehaviorSubject.createDefault(false)
        remoteVideoFrameSizeAvailable = BehaviorSubject.createDefault(true)

        isMainVenueSubject = BehaviorSubject.createDefault(isMainVenue)

        isRoleTypeSubject = BehaviorSubject.createDefault(role.type)
        roleSubject = BehaviorSubject.createDefault(role)

        networkSignalLevelSubject = BehaviorSubject.createDefault(3)

        mLocalVideoEnableSubject = BehaviorSubject.createDefault(videoEnable)
        isInCurrentPageSubject = BehaviorSubject.createDefault(false)
        inCurrentPageObservable = isInCurrentPageSubject.distinctUntilChanged()


    }

}
