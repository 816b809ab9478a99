/*
 * Shows video settings in a right-side drawer inside a full-screen Dialog: a main panel with the
 * current resolution, frame rate and bit rate, and a sub-panel list of choices for whichever of
 * these is tapped. show() attaches the dialog to VideoSettingSheetPresenter, opens the drawer, and
 * sets up window, key and dismiss handling; the presenter then pushes values into setResolution,
 * setFrameRate and setBitRate. A tapped list row comes back through onClick, which passes the
 * value to the presenter setter for the current clickType. Closing the drawer, a back press, or a
 * meeting back-click event closes the dialog, and the dismiss listener detaches the presenter and
 * clears DialogInfo.IS_SHOW_DIALOG.
 */
package com.fenranor.sdk.ui.dialog.setting

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.model.meeting.VideoSettingType
import com.fenranor.sdk.utils.NavigationUtils
import com.fenranor.sdk.utils.NetworkQualityHelper
import com.fenranor.sdk.utils.UiUtils

import io.reactivex.disposables.Disposable

open class VideoSettingRightDialog(private val context: Context, private val videoSettingSheetPresenter: VideoSettingSheetPresenter) : IVideoSettingSheetView, IClickDelegate {

    private var mView: View
    private val mDrawerLayout: DrawerLayout
    private val space: Space
    private val mTvVideoResolution: TextView
    private val mTvFrameRate: TextView
    private val mTvCodeRate: TextView
    private val rlSub: RelativeLayout
    private val tvSubTitle: TextView
    private val recyclerview: RecyclerView
    /**
     * Hosts mView; its window is sized and flagged in showDialog each time the dialog is shown.
     */
    private val mDialog = Dialog(context, R.style.DialogStyle)
    /**
     * Passed to Dialog.setCancelable once per showDialog, but the back-key handler reads it at key
     * time, so a change after show() affects only that handler.
     */
    var cancelable = true
    /**
     * Run on a back key release more than 500 ms after showing, whether or not cancelable is true;
     * also handed to handleKeyEvent.
     */
    private var dismissCallback: (() -> Unit)? = null
    private val TAG = "BaseDialog"
    private var mListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Set at the end of each showDialog; back presses are measured against it.
     */
    private var mShowTime: Long = 0L

    private val mAdapter: VideoSettingAdapter = VideoSettingAdapter(context)

    /**
     * Subscription to the meeting's back-click observable; it is disposed before resubscribing, in
     * dismiss() and in the dismiss listener, so at most one is live.
     */
    private var dismissDisposable: Disposable? = null

    /**
     * 用于记录上次点击的类型
     */
    private var lastClickType: VideoSettingType? = null

    /**
     * Setting the sub-panel edits; onClick uses it to choose which presenter setter gets a tapped
     * value. It starts as RESOLUTION and changes only when one of the three rows is tapped.
     */
    private var clickType: VideoSettingType = VideoSettingType.RESOLUTION


    init {
        mView = LayoutInflater.from(context).inflate(R.layout.ml_dialog_right_video_setting, null)
        mDialog.window?.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        mDrawerLayout = mView.findViewById(R.id.drawerLy)
        space = mView.findViewById(R.id.space)
        mTvVideoResolution = mView.findViewById(R.id.tvVideoResolution)
        mTvFrameRate = mView.findViewById(R.id.tvFrameRate)
        mTvCodeRate = mView.findViewById(R.id.tvCodeRate)
        rlSub = mView.findViewById(R.id.rlSub)
        tvSubTitle = mView.findViewById(R.id.tvSubTitle)
        recyclerview = mView.findViewById(R.id.recyclerview)
        // Once the drawer closes, the dialog itself is dismissed.
        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
                dismiss()
            }

            override fun onDrawerOpened(drawerView: View) {
            }
        })
        // The adapter reports row taps back to this class through onClick.
        mAdapter.setClickDelegate(this)
        recyclerview.adapter = mAdapter
        recyclerview.layoutManager = LinearLayoutManager(context)

        // Each row shows the sub-panel with its title and sets clickType before the early return,
        // so onClick targets the right setting even when the list is not reloaded. The list is
        // rebuilt only when the row differs from lastClickType; lastClickType is not reset by
        // show() or dismiss(), so it carries over between openings.
        mView.findViewById<LinearLayout>(R.id.videoResolutionLayout).setOnClickListener {
            tvSubTitle!!.text = context.getString(R.string.ml_video_resolution)
            rlSub!!.visibility = View.VISIBLE
            clickType = VideoSettingType.RESOLUTION
            if (lastClickType == clickType) {
                return@setOnClickListener
            }
            mAdapter.setChooseValue(videoSettingSheetPresenter.getCurrentResolution())
            mAdapter!!.setDataSource(clickType, videoSettingSheetPresenter.getResolutionList())
            lastClickType = clickType
        }

        mView.findViewById<LinearLayout>(R.id.frameRateLayout).setOnClickListener {
            tvSubTitle!!.text = context.getString(R.string.ml_video_frame_rate)
            rlSub!!.visibility = View.VISIBLE
            clickType = VideoSettingType.FRAMERATE
            if (lastClickType == clickType) {
                return@setOnClickListener
            }
            mAdapter.setChooseValue(videoSettingSheetPresenter.getCurrentFrameRate())
            mAdapter!!.setDataSource(clickType, videoSettingSheetPresenter.getFrameRateList())
            lastClickType = clickType
        }

        mView.findViewById<LinearLayout>(R.id.codeRateLayout).setOnClickListener {
            tvSubTitle!!.text = context.getString(R.string.ml_video_code_rate)
            rlSub!!.visibility = View.VISIBLE
            clickType = VideoSettingType.BITRATE
            if (lastClickType == clickType) {
                return@setOnClickListener
            }
            mAdapter.setChooseValue(videoSettingSheetPresenter.getCurrentBitRate())
            mAdapter!!.setDataSource(clickType, videoSettingSheetPresenter.getBitRateList())
            lastClickType = clickType
        }

        // Hides only the sub-panel; the drawer and dialog stay open.
        mView.findViewById<AppCompatTextView>(R.id.tvBack).setOnClickListener {
            rlSub!!.visibility = View.GONE
        }
    }

    /**
     * Attaches this view to the presenter before the dialog appears, and hides the sub-panel so
     * each opening starts on the main panel. Any exception is logged and swallowed, so a failed
     * show leaves nothing on screen.
     */
    fun show() {
        try {
            videoSettingSheetPresenter.onAttach(this)
            mDrawerLayout.openDrawer(Gravity.RIGHT)
            rlSub!!.visibility = View.GONE
            showDialog(mView)
        } catch (e: Exception) {
            LogHelper.error("show dialog error: $e")
        }
    }

    private fun showDialog(view: View) {
        mDialog.setContentView(view)
        val window = mDialog.window
        if (window != null) {
            //检测是否存在虚拟键盘
            val lp = window.attributes
            // Widens the spacer to the navigation bar height, e.g. a 126 px bar gives a 126 px
            // wide spacer; with no bar the spacer keeps its layout width.
            if (NavigationUtils.getNavigationBarCurrentHeight(context) > 0) {
                val layoutParams = space.layoutParams
                layoutParams.width = NavigationUtils.getNavigationBarCurrentHeight(context)
                space.layoutParams = layoutParams
            }

            //设置当前弹窗的大小
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            lp.windowAnimations = R.style.DialogAnimation

            // Back presses within 500 ms of showing are ignored
            mDialog.setOnKeyListener { dialogInterface, i, keyEvent ->
                handleKeyEvent(dialogInterface, dismissCallback, i)
                // Within 500 ms of showing, the handler returns false and does not consume the
                // back key. Afterwards it consumes both down and up, acting only on ACTION_UP: a
                // press at 300 ms returns false, one at 800 ms returns true and closes on release.
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (System.currentTimeMillis() - mShowTime > 500) {
                        if (keyEvent.action == KeyEvent.ACTION_UP) {
                            if(cancelable) {
                                dialogInterface?.dismiss()
                            }
                            // Runs even when cancelable is false, so the caller can react to a
                            // back press that did not close the dialog.
                            dismissCallback?.invoke()
                        }
                        true
                    } else false
                } else {
                    false
                }
            }
            window.attributes = lp
            window.decorView.setPadding(0, 0, 0, 0)
            mDialog.setCancelable(cancelable)
            // The window is shown while not focusable and made focusable again only after the
            // host's systemUiVisibility has been copied in, so that showing the dialog keeps the
            // activity's fullscreen or immersive system UI state.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // Runs for every way the dialog closes (drawer close, back key, dismiss()).
            mDialog.setOnDismissListener {
                dismissDisposable?.dispose()
                DialogInfo.IS_SHOW_DIALOG = false
                videoSettingSheetPresenter.onDetach(this)
            }
            // Set just before showing and cleared only by the dismiss listener.
            DialogInfo.IS_SHOW_DIALOG = true
            mDialog.show()
            // Keep the host activity's system UI flags
            window.decorView.systemUiVisibility = (context as Activity).window.decorView.systemUiVisibility

            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dismissDisposable?.dispose()
            // Close the dialog when a back click is reported for the meeting
            MLComponentCenter.meeting?.selfConfig?.let { selfConfig ->
                dismissDisposable = selfConfig.isClickBackObservable.subscribe({ isClickBack ->
                    if (isClickBack) {
                        dismiss()
                        // Clears the flag on selfConfig once the dialog has been closed for it.
                        selfConfig.isClickBack = false
                    }
                })
            }
        }
        // Updated even when the window is null.
        mShowTime = System.currentTimeMillis()
    }

    /**
     * Called with every key event before the back-key logic; the base does nothing, and since it
     * returns nothing an override cannot stop the built-in back handling.
     */
    open fun handleKeyEvent(dialogInterface: DialogInterface?, dismissCallback: (() -> Unit)?, i: Int) {

    }

    /**
     * Disposes the back-click subscription first so a later event cannot trigger another dismiss;
     * errors from removing the listener or dismissing are logged and ignored.
     */
    fun dismiss() {
        dismissDisposable?.dispose()
        try {
            // 移除监听
            if (context is Activity && mListener != null) {
                (context as Activity).window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mListener)
                mListener = null
            }
            mDialog.dismiss()
        } catch (e: Exception) {
            LogHelper.e(TAG, "ignore dismiss dialog error: $e")
        }
    }

    fun setDismissCallback(cb: () -> Unit) {
        this.dismissCallback = cb
    }

    fun isShowing(): Boolean {
        return mDialog.isShowing
    }

    override fun getContext(): Context {
        return context
    }

    override fun setFrameRate(it: Int) {
        // Frame rate is formatted with an "fps" unit, while bit rate is shown as the bare number
        // and resolution goes through UiUtils.
        val value = NetworkQualityHelper.dataFormat(it, "fps", false)
        mTvFrameRate.text = value
    }

    override fun setBitRate(it: Int) {
        mTvCodeRate.text = "$it"
    }
    override fun setResolution(it: Int) {
        mTvVideoResolution.text = UiUtils.resolutionToString(it)
    }

    /**
     * Choosing the value that is already current returns early and leaves the sub-panel open; any
     * other value goes to the matching setter and the sub-panel closes.
     */
    override fun onClick(value: Int, position: Int) {
        when(clickType) {
            VideoSettingType.RESOLUTION -> {
                if (value == videoSettingSheetPresenter.getCurrentResolution()) {
                    return
                }
                videoSettingSheetPresenter.setCurrentResolution(value)
            }
            VideoSettingType.FRAMERATE -> {
                if (value == videoSettingSheetPresenter.getCurrentFrameRate()) {
                    return
                }
                videoSettingSheetPresenter.setCurrentFrameRate(value)
            }
            VideoSettingType.BITRATE -> {
                if (value == videoSettingSheetPresenter.getCurrentBitRate()) {
                    return
                }
                videoSettingSheetPresenter.setCurrentBitRate(value)
            }
            else -> {}
        }
        rlSub!!.visibility = View.GONE
    }

    override fun sendKeyEvent(keyCode: Int) {
        super.sendKeyEvent(keyCode)
    }
}
