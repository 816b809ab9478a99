/*
 * Bottom sheet that shows the current video resolution, frame rate and bitrate and lets the user
 * pick a new value for one of them. Tapping a setting row opens the sub-panel rlSub and loads the
 * adapter with that setting's options and current choice. The adapter reports a pick through
 * onClick, which passes it to the presenter's matching setter. clickType records which setting the
 * sub-panel is editing, so the row handlers and onClick must agree on it. The presenter is
 * attached in show and detached on dismiss, and the three view setters refresh the summary labels.
 */
package com.fenranor.sdk.ui.dialog.setting

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenranor.sdk.R
import com.fenranor.sdk.model.meeting.VideoSettingType
import com.fenranor.sdk.model.meeting.VideoSettingType.BITRATE
import com.fenranor.sdk.model.meeting.VideoSettingType.FRAMERATE
import com.fenranor.sdk.model.meeting.VideoSettingType.RESOLUTION
import com.fenranor.sdk.utils.NetworkQualityHelper
import com.fenranor.sdk.utils.UiUtils

/**
 * 视频设置
 */
class VideoSettingBottomDialog(context: Context, private val videoSettingSheetPresenter: VideoSettingSheetPresenter) :
        BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme), IVideoSettingSheetView, IClickDelegate {

    private val mAdapter: VideoSettingAdapter = VideoSettingAdapter(context)
    /**
     * Setting the sub-panel is editing; onClick branches on it.
     */
    private var clickType = VideoSettingType.RESOLUTION
    /**
     * Setting whose options were last loaded into the adapter; it stays null until the first row
     * tap, so the first tap always loads data.
     */
    private var lastClickType: VideoSettingType? = null

    init {
        window?.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        val bottomSheet = layoutInflater.inflate(R.layout.ml_dialog_video_setting, null)
        setContentView(bottomSheet)
        // The behavior belongs to the sheet's parent container, so it can only be fetched after
        // setContentView has placed the view.
        val behavior = BottomSheetBehavior.from(bottomSheet.parent as View)
        behavior.skipCollapsed = true
        // Peek height is set on show because the inflated view has no measured height before
        // layout; the sub-panel is hidden again on every show.
        setOnShowListener {
            behavior.peekHeight = bottomSheet.height
            findViewById<RelativeLayout>(R.id.rlSub)!!.visibility = View.GONE
        }

        mAdapter.setClickDelegate(this)
        findViewById<RecyclerView>(R.id.recyclerview)!!.adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerview)!!.layoutManager = LinearLayoutManager(context)

        findViewById<LinearLayout>(R.id.videoResolutionLayout)!!.setOnClickListener {
            findViewById<TextView>(R.id.tvSubTitle)!!.text = context.getString(R.string.ml_video_resolution)
            findViewById<RelativeLayout>(R.id.rlSub)!!.visibility = View.VISIBLE
            clickType = RESOLUTION
            // Reopening the same setting skips the reload and keeps the adapter's list and chosen
            // value, while the title and visibility above are still updated. For example, tapping
            // resolution twice loads its list only once.
            if (lastClickType == clickType) {
                return@setOnClickListener
            }

            // The current value is handed over before the list, so the adapter already has it when
            // the new data source arrives.
            mAdapter.setChooseValue(videoSettingSheetPresenter.getCurrentResolution())
            mAdapter.setDataSource(clickType, videoSettingSheetPresenter.getResolutionList())
            lastClickType = clickType

        }
        findViewById<LinearLayout>(R.id.frameRateLayout)!!.setOnClickListener {
            findViewById<TextView>(R.id.tvSubTitle)!!.text = context.getString(R.string.ml_video_frame_rate)
            findViewById<RelativeLayout>(R.id.rlSub)!!.visibility = View.VISIBLE
            clickType = FRAMERATE
            if (lastClickType == clickType) {
                return@setOnClickListener
            }

            // Same flow as resolution, using the presenter's frame-rate getters.
            mAdapter.setChooseValue(videoSettingSheetPresenter.getCurrentFrameRate())
            mAdapter.setDataSource(clickType, videoSettingSheetPresenter.getFrameRateList())
            lastClickType = clickType
        }

        findViewById<LinearLayout>(R.id.codeRateLayout)!!.setOnClickListener {
            findViewById<TextView>(R.id.tvSubTitle)!!.text = context.getString(R.string.ml_video_code_rate)
            findViewById<RelativeLayout>(R.id.rlSub)!!.visibility = View.VISIBLE
            clickType = BITRATE
            if (lastClickType == clickType) {
                return@setOnClickListener
            }
            // Same flow, using the presenter's bitrate getters.
            mAdapter.setChooseValue(videoSettingSheetPresenter.getCurrentBitRate())
            mAdapter.setDataSource(clickType, videoSettingSheetPresenter.getBitRateList())
            lastClickType = clickType
        }

        findViewById<TextView>(R.id.tvBack)!!.setOnClickListener { findViewById<RelativeLayout>(R.id.rlSub)!!.visibility = View.GONE }
        // Pairs with onAttach in show, so each show and dismiss attaches and detaches this view
        // once.
        setOnDismissListener { videoSettingSheetPresenter.onDetach(this) }
    }

    /**
     * Called by the adapter when an option is picked; position is not used here. Picking the value
     * that is already current returns early and leaves the sub-panel open. Any other value goes to
     * the setter for the setting in clickType.
     */
    override fun onClick(value: Int, position: Int) {
        when (clickType) {
            RESOLUTION -> {
                if (value == videoSettingSheetPresenter.getCurrentResolution()) {
                    return
                }
                videoSettingSheetPresenter.setCurrentResolution(value)
            }
            FRAMERATE -> {
                if (value == videoSettingSheetPresenter.getCurrentFrameRate()) {
                    return
                }
                videoSettingSheetPresenter.setCurrentFrameRate(value)
            }
            BITRATE -> {
                if (value == videoSettingSheetPresenter.getCurrentBitRate()) {
                    return
                }
                videoSettingSheetPresenter.setCurrentBitRate(value)
            }
            else -> {
            }
        }
        // Reached only after a new value has been sent, closing the sub-panel.
        findViewById<RelativeLayout>(R.id.rlSub)!!.visibility = View.GONE
    }


    override fun setResolution(resolution: Int) {
        findViewById<TextView>(R.id.tvVideoResolution)!!.text = UiUtils.resolutionToString(resolution)
    }

    override fun setFrameRate(rate: Int) {
        // Frame rate is formatted by the helper with an "fps" unit.
        findViewById<TextView>(R.id.tvFrameRate)!!.text = NetworkQualityHelper.dataFormat(rate, "fps", false)
    }

    override fun setBitRate(rate: Int) {
        // Bitrate is shown as the plain number with no unit.
        findViewById<TextView>(R.id.tvCodeRate)!!.text = rate.toString()
    }

    override fun sendKeyEvent(keyCode: Int) {
        super.sendKeyEvent(keyCode)
    }

    override fun show() {
        // The presenter receives this view before the dialog is shown.
        videoSettingSheetPresenter.onAttach(this)
        super.show()
    }
}
