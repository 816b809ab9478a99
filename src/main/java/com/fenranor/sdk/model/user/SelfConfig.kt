/*
 * Keeps the local participant's session state: the last camera orientation and publish position,
 * plus flags and request states, each backed by an RxJava subject. Every getter reads its
 * subject's current value and every setter pushes to it, so code that polls and code that
 * subscribes see the same state. Setting isBack or isLeaving to true also clears isClickBack.
 */
package com.fenranor.sdk.model.user

import android.view.Surface
import app.util.LogHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * 本端配置
 */
class SelfConfig {

    private val TAG: String = "SelfConfig"
    var isFirstOpenCamera = true

    var lastOrientation = Surface.ROTATION_90
    var lastPublishPositionX: Int = -1
    var lastPublishPositionY: Int = -1

    private val mIsLeavingSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val mIsBackSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Unlike the BehaviorSubjects here, this replays nothing, so a subscriber added after
     * leaveType was set does not get that value.
     */
    private val mLeaveTypeSubject: PublishSubject<LeaveType> = PublishSubject.create()
    val leaveTypeObservable = mLeaveTypeSubject
    /**
     * The setter emits on every assignment, even of an unchanged value, and the initial
     * TYPE_LEAVE_NORMAL is never emitted because no setter runs for it.
     */
    var leaveType: LeaveType = LeaveType.TYPE_LEAVE_NORMAL
        set(leaveType) {
            field = leaveType
            mLeaveTypeSubject.onNext(leaveType)
        }
    private val mIsClickBackSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val mIsInMeetingSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val requestOpenLocalAudioSubject: BehaviorSubject<LocalMediaStatus> = BehaviorSubject.createDefault(LocalMediaStatus.NORMAL)
    /**
     * Not wrapped in distinctUntilChanged, so assigning the same status again re-emits it; new
     * subscribers still get the current status first.
     */
    val requestOpenLocalObservable: Observable<LocalMediaStatus> = requestOpenLocalAudioSubject
    private val mIsAudioReconnectingSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private val requestOpenLocalVideoSubject: BehaviorSubject<LocalMediaStatus> = BehaviorSubject.createDefault(LocalMediaStatus.NORMAL)
    val requestOpenLocalVideoObservable: Observable<LocalMediaStatus> = requestOpenLocalVideoSubject

    private var requestPermissionSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    /**
     * Requesting the same permission twice in a row emits it once, since equal strings are
     * filtered.
     */
    val requestPermissionObservable: Observable<String> = requestPermissionSubject.distinctUntilChanged()

    /**
     * Each access builds a new distinctUntilChanged chain over the same subject, so each
     * subscription gets the current value first, then only changes.
     */
    val isAudioReconnectingObservable: Observable<Boolean>
        get() = mIsAudioReconnectingSubject.distinctUntilChanged()

    val isBackObservable: Observable<Boolean>
        get() = mIsBackSubject.distinctUntilChanged()

    val isClickBackObservable: Observable<Boolean>
        get() = mIsClickBackSubject.distinctUntilChanged()

    val isInMeetingObservable: Observable<Boolean>
        get() = mIsInMeetingSubject.distinctUntilChanged()

    val isLeavingObservable: Observable<Boolean>
        get() = mIsLeavingSubject.distinctUntilChanged()

    var requestOpenLocalAudio: LocalMediaStatus
        get() = requestOpenLocalAudioSubject.value!!
        set(requestOpenLocalAudio) = requestOpenLocalAudioSubject.onNext(requestOpenLocalAudio)

    var requestOpenLocalVideo: LocalMediaStatus
        get() = requestOpenLocalVideoSubject.value!!
        set(requestOpenLocalVideo) = requestOpenLocalVideoSubject.onNext(requestOpenLocalVideo)

    var requestPermission: String
        get() = requestPermissionSubject.value!!
        set(permission) = requestPermissionSubject.onNext(permission)

    var isAudioReconnecting: Boolean
        get() = mIsAudioReconnectingSubject.value!!
        set(audioReconnecting) = mIsAudioReconnectingSubject.onNext(audioReconnecting)

    var isBack: Boolean
        get() = mIsBackSubject.value!!
        set(back) {
            mIsBackSubject.onNext(back)
            LogHelper.i(TAG, "isBack: $back")
            // The reset goes through the isClickBack setter, so isBack subscribers are notified
            // first, then isClickBack subscribers see false if it was true.
            if (back) {
                isClickBack = false
            }
        }

    var isClickBack: Boolean
        get() = mIsClickBackSubject.value!!
        set(clickBack) = mIsClickBackSubject.onNext(clickBack)


    var isInMeeting: Boolean
        get() = mIsInMeetingSubject.value!!
        set(inMeeting) = mIsInMeetingSubject.onNext(inMeeting)

    var isLeaving: Boolean
        get() = mIsLeavingSubject.value!!
        set(leaving) {
            mIsLeavingSubject.onNext(leaving)
            LogHelper.i(TAG, "isLeaving: $leaving")
            // Same reset as in isBack: isLeaving subscribers are notified before isClickBack is
            // cleared.
            if (leaving) {
                isClickBack = false
            }
        }
}
