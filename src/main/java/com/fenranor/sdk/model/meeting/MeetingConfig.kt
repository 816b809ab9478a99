package com.fenranor.sdk.model.meeting

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Initial states come from the constructor, but camera-open success always starts false.
 */
class MeetingConfig(videoEnable: Boolean, audioEnable: Boolean, speakerEnable: Boolean) {


    private val mLocalVideoEnableSubject = BehaviorSubject.createDefault(videoEnable)
    private val mLocalAudioEnableSubject = BehaviorSubject.createDefault(audioEnable)
    private val mLocalSpeakerEnableSubject = BehaviorSubject.createDefault(speakerEnable)
    private val mIsCameraOpenSuccessSubject = BehaviorSubject.createDefault(false)

    fun setCameraOpen(enable: Boolean) {
        mIsCameraOpenSuccessSubject.onNext(enable)
    }

    fun getCameraOpen(): Boolean {
        // The non-null assertion holds because each subject has a default value.
        return mIsCameraOpenSuccessSubject.value!!
    }

    fun getCameraOpenSuccessObservable(): Observable<Boolean> {
        return mIsCameraOpenSuccessSubject.distinctUntilChanged()
    }

    /**
     * 获取麦克风状态观察者对象
     */
    fun getLocalAudioEnableObservable(): Observable<Boolean> {
        // Not deduplicated, so setting an equal value emits again, unlike the video observable.
        return mLocalAudioEnableSubject
    }

    /**
     * 获取摄像头状态观察者对象
     */
    fun getLocalVideoEnableObservable(): Observable<Boolean> {
        // Deduplicated: subscribers get the current value on subscribe, then only changes.
        return mLocalVideoEnableSubject.distinctUntilChanged()
    }

    /**
     * 获取扬声器状态观察者对象
     */
    fun getLocalSpeakerEnableObservable(): Observable<Boolean> {
        // Not deduplicated, so setting an equal value emits again.
        return mLocalSpeakerEnableSubject
    }

    /**
     * 设置麦克风状态
     * @param enable Boolean
     */
    fun setLocalAudioEnable(enable: Boolean) {
        mLocalAudioEnableSubject.onNext(enable)
    }

    /**
     * 获取麦克风状态
     * @return Boolean
     */
    fun getLocalAudioEnable(): Boolean {
        return mLocalAudioEnableSubject.value!!
    }

    /**
     * 设置摄像头状态
     * @param enable Boolean
     */
    fun setLocalVideoEnable(enable: Boolean) {
        mLocalVideoEnableSubject.onNext(enable)
    }

    /**
     * 获取摄像头状态
     * @return Boolean
     */
    fun getLocalVideoEnable(): Boolean {
        return mLocalVideoEnableSubject.value!!
    }

    /**
     * 设置扬声器使用状态
     * @param enable Boolean
     */
    fun setLocalSpeakerEnable(enable: Boolean) {
        mLocalSpeakerEnableSubject.onNext(enable)
    }

    /**
     * 获取扬声器使用状态
     * @return Boolean
     */
    fun getLocalSpeakerEnable(): Boolean {
        return mLocalSpeakerEnableSubject.value!!
    }
}
