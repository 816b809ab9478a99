/*
 * Keeps local video settings: preview resolution, frame rate and bit rate. Each is held in a
 * BehaviorSubject that replays its latest value, and plain lists hold the supported values for
 * each. Properties read and write the subjects, and the observables expose them. Only the
 * resolution stream drops repeated values. getCurrentLocalResolution maps a height to a
 * MaxResolution.
 */
package com.fenranor.sdk.model.meeting

import app.util.LogHelper
import com.fenranor.maxme.model.MaxResolution
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class VideoSettingInfo {

    //视频弹窗支持设置的主流分辨率
    private val mLocalPreviewResolutionSubject =
        BehaviorSubject.createDefault(720)

    /**
     * 本地视频当前帧率
     */
    private val mLocalFrameRateSubject = BehaviorSubject.createDefault(0)
    /**
     * 本地视频当前码率
     */
    private val mLocalBitRateSubject = BehaviorSubject.createDefault(0)

    /**
     * Passing -1, the default, uses the stored preview resolution. For example 720 maps to
     * RESOLUTION_720, while 540 or 0 falls through to RESOLUTION_AUTO.
     */
    fun getCurrentLocalResolution(resolution: Int = -1): MaxResolution {
        LogHelper.log("VideoSettingInfo getCurrentLocalResolution resolution: $localPreviewResolution")
        return when (if (resolution == -1) localPreviewResolution else resolution) {
            180 -> MaxResolution.RESOLUTION_180
            360 -> MaxResolution.RESOLUTION_360
            720 -> MaxResolution.RESOLUTION_720
            1080 -> MaxResolution.RESOLUTION_1080
            else -> MaxResolution.RESOLUTION_AUTO
        }
    }

    /**
     * 本地支持分辨率列表
     */
    val localResolutionList = ArrayList<Int>()
    /**
     * 本地支持帧率列表
     */
    val localFrameRateList = ArrayList<Int>()
    /**
     * 本地支持码率列表
     */
    val localBitRateList = ArrayList<Int>()

    var currentBitRate: Int
        get() = mLocalBitRateSubject.value!!
        set(value) {
            mLocalBitRateSubject.onNext(value)
        }

    var currentFrameRate: Int
        get() = mLocalFrameRateSubject.value!!
        set(value) {
            mLocalFrameRateSubject.onNext(value)
        }

    /**
     * Has no distinctUntilChanged, so setting the same rate again re-emits it.
     */
    val localBitRateObservable: Observable<Int>
        get() = mLocalBitRateSubject

    val localFrameRateObservable: Observable<Int>
        get() = mLocalFrameRateSubject

    var localPreviewResolution: Int
        get() = mLocalPreviewResolutionSubject.value!!
        set(value) {
            mLocalPreviewResolutionSubject.onNext(value)
        }

    val localPreviewResolutionObservable: Observable<Int>
        get() = mLocalPreviewResolutionSubject.distinctUntilChanged()
}
