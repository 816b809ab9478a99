/*
 * Holds the local media switches for a meeting (video, audio, speaker and camera-open success),
 * each backed by a BehaviorSubject. The first three take their start values from the constructor,
 * while camera-open always starts false. Setters push to the subject, getters read its latest
 * value, and observers get the current value when they subscribe, then every later push.
 */
package com.fenranor.sdk.model.meeting

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class MeetingConfig(videoEnable: Boolean, audioEnable: Boolean, speakerEnable: Boolean) {


    private val mLocalVideoEnableSubject = BehaviorSubject.createDefault(videoEnable)
    private val mLocalAudioEnableSubject = BehaviorSubject.createDefault(audioEnable)
    private val mLocalSpeakerEnableSubject = BehaviorSubject.createDefault(speakerEnable)
    private val mIsCameraOpenSuccessSubject = BehaviorSubject.createDefault(false)

    var cameraOpen: Boolean
        get() = mIsCameraOpenSuccessSubject.value!!
        set(enable) {
        mIsCameraOpenSuccessSubject.onNext(enable)
    }


    /**
     * A new distinctUntilChanged chain is built on each access, so each caller filters repeats on
     * its own.
     */
    val cameraOpenSuccessObservable: Observable<Boolean> get() {
        return mIsCameraOpenSuccessSubject.distinctUntilChanged()
    }

    /**
     * 获取麦克风状态观察者对象
     */
    val localAudioEnableObservable: Observable<Boolean> get() {
        // Unlike the video and camera streams, this has no distinctUntilChanged, so setting the
        // same value again re-emits it; the speaker stream behaves the same way.
        return mLocalAudioEnableSubject
    }

    /**
     * 获取摄像头状态观察者对象
     */
    val localVideoEnableObservable: Observable<Boolean> get() {
        return mLocalVideoEnableSubject.distinctUntilChanged()
    }

    /**
     * 获取扬声器状态观察者对象
     */
    val localSpeakerEnableObservable: Observable<Boolean> get() {
        return mLocalSpeakerEnableSubject
    }

    /**
     * 设置麦克风状态
     * @param enable Boolean
     */
    var localAudioEnable: Boolean
        get() = mLocalAudioEnableSubject.value!!
        set(enable) {
        mLocalAudioEnableSubject.onNext(enable)
    }

    /**
     * 获取麦克风状态
     * @return Boolean
     */

    /**
     * 设置摄像头状态
     * @param enable Boolean
     */
    var localVideoEnable: Boolean
        get() = mLocalVideoEnableSubject.value!!
        set(enable) {
        mLocalVideoEnableSubject.onNext(enable)
    }

    /**
     * 获取摄像头状态
     * @return Boolean
     */

    /**
     * 设置扬声器使用状态
     * @param enable Boolean
     */
    var localSpeakerEnable: Boolean
        get() = mLocalSpeakerEnableSubject.value!!
        set(enable) {
        mLocalSpeakerEnableSubject.onNext(enable)
    }

    /**
     * 获取扬声器使用状态
     * @return Boolean
     */
}
