/*
 * Serves the video settings dialog from the meeting's VideoSettingInfo: option lists and current
 * values are read straight from it. onBind subscribes to its resolution, frame-rate and bit-rate
 * observables and forwards each emission to the bound view on the main thread. The view is stored
 * in onBind and cleared in onUnbind, and the null-safe calls then drop any later emission.
 */
package com.fenranor.sdk.ui.dialog.setting

import app.util.LogHelper

import com.fenranor.maxme.model.MaxResolution
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.model.meeting.VideoSettingInfo
import com.fenranor.sdk.ui.ReactivePresenter

import io.reactivex.android.schedulers.AndroidSchedulers

class VideoSettingSheetPresenter : ReactivePresenter<IVideoSettingSheetView>() {
    private var mView: IVideoSettingSheetView? = null

    /**
     * Read at construction, so the presenter can only be created while MLComponentCenter.meeting
     * is non-null; otherwise the !! throws.
     */
    private val videoSettingInfo: VideoSettingInfo = MLComponentCenter.meeting!!.videoSettingInfo

    /**
     * The media engine is fetched once when the presenter is built.
     */
    private val mMediaEngine: IMediaEngine = MLEngine.getMLEngine().mediaEngine

    /**
     * 帧率列表
     */
    fun getFrameRateList(): ArrayList<Int> = videoSettingInfo.localFrameRateList

    /**
     * 码率列表
     */
    fun getBitRateList(): ArrayList<Int> = videoSettingInfo.localBitRateList

    /**
     * 分辨率列表
     */
    fun getResolutionList(): ArrayList<Int> = videoSettingInfo.localResolutionList

    private fun getResolutionType(): MaxResolution {
        return when (videoSettingInfo.localPreviewResolution) {
            180 -> MaxResolution.RESOLUTION_180
            360 -> MaxResolution.RESOLUTION_360
            1080 -> MaxResolution.RESOLUTION_1080
            else -> MaxResolution.RESOLUTION_720
        }
    }


    /**
     * 当前的帧率
     */
    fun getCurrentFrameRate(): Int = videoSettingInfo.currentFrameRate

    fun setCurrentFrameRate(index: Int) {
    }

    /**
     * 当前的码率
     */
    fun getCurrentBitRate(): Int = videoSettingInfo.currentBitRate

    fun setCurrentBitRate(index: Int) {
    }

    /**
     * 当前的分辨率
     */
    fun getCurrentResolution(): Int {
        return videoSettingInfo!!.localPreviewResolution
    }

    fun setCurrentResolution(index: Int) {
    }


    /**
     * Each binder switches to the main thread because its callback writes into the view's
     * TextViews; each emission is also logged.
     */
    override fun onBind(view: IVideoSettingSheetView) {
        mView = view

        addBinder(videoSettingInfo.localPreviewResolutionObservable.observeOn(AndroidSchedulers.mainThread())) {
            LogHelper.d("localPreviewResolutionObservable: " + it)
            mView?.setResolution(it)
        }

        addBinder(videoSettingInfo.localFrameRateObservable.observeOn(AndroidSchedulers.mainThread())) {
            LogHelper.d("localFrameRateObservable: " + it)
            mView?.setFrameRate(it)
        }

        addBinder(videoSettingInfo.localBitRateObservable.observeOn(AndroidSchedulers.mainThread())) {
            LogHelper.d("localBitRateObservable: " + it)
            mView?.setBitRate(it)
        }
    }

    override fun onUnbind(view: IVideoSettingSheetView) {
        mView = null
    }
}
