/*
 * Top bar of a meeting screen that slides in and out, hides itself after a timer, and passes taps
 * to a bound TopMenuPresenter, which calls back through the ITopMenuView methods. bindPresenter
 * must run before taps or title updates have any effect, since every presenter use is null-safe.
 * showToolbar pairs the system status bar state with a slide-and-fade animation, and each show
 * restarts a 3-second RxJava timer that asks the presenter to hide the toolbar. On configuration
 * change, an open meeting-info dialog moves between a bottom sheet in portrait and a right-side
 * dialog in landscape. The share labels and the status bar are then re-evaluated for the new
 * orientation.
 */
package com.fenranor.sdk.ui.menu.top

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.api.MLApi
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.permission.FloatPermissionManager
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog
import com.fenranor.sdk.ui.dialog.exitdialog.ExitMeetingBottomDialog
import com.fenranor.sdk.ui.dialog.meetinginfo.MeetingInfoBottomDialog
import com.fenranor.sdk.ui.dialog.meetinginfo.MeetingInfoRightDialog
import com.fenranor.sdk.ui.utils.ScreenUtils
import com.fenranor.sdk.utils.StringUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Top menu bar of the meeting screen.
 */
class TopMenuView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ITopMenuView, View.OnClickListener {
    companion object {
        /**
         * Delay in seconds used by updateHideTimer, so the bar hides 3 seconds after the most
         * recent reset.
         */
        private const val HIDE_INTERVAL = 3L
    }

    /**
     * The system short animation time in milliseconds, shared by the show and hide animations.
     */
    private val mAnimationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)

    /**
     * Its dismiss listener sets this back to null, so the next showExitMeetingDialog builds a new
     * dialog with the newly passed callbacks.
     */
    private var mExitMeetingBottomDialog: ExitMeetingBottomDialog? = null
    /**
     * Built once and then kept, so the dismissMeeting lambda from the first showDismissDialog call
     * is the one every later show uses.
     */
    private var mDismissDialog: TwoButtonDialog? = null

    /**
     * Both meeting-info dialogs are created together on first use, and only while a presenter is
     * bound; orientation picks which one shows.
     */
    private var mMeetingInfoBottomDialog: MeetingInfoBottomDialog? = null
    private var mMeetingInfoRightDialog: MeetingInfoRightDialog? = null

    // Handles auto hide of the menu
    private var mHideDisposable: Disposable? = null

    /**
     * Null until bindPresenter and again after unBindPresenter.
     */
    private var mPresenter: TopMenuPresenter? = null

    init {
        // Runs before any presenter can be bound, so the updateTitleWithOrientation call inside
        // takes the null-presenter branch and hides the share labels.
        initView(context)
    }

    private fun dismissExitMeetingDialog() {
        mExitMeetingBottomDialog?.dismiss()
        mDismissDialog?.dismiss()
    }

    private fun hideMenu() {
        stopHideTimer()
        // Slides up by the view's own height while fading out; GONE is set only when the animation
        // ends, so the view keeps its layout during the slide.
        animate().translationY(-height.toFloat()).alpha(0f)
            .setDuration(mAnimationDuration.toLong()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                }
            })
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ml_layout_top_menu, this)
        // Sizes the spacer view to the system status bar height so the menu content sits below the
        // status bar.
        findViewById<View>(R.id.statusBar).apply {
            var params = layoutParams
            params.height = ScreenUtils.getStatusBarHeight()
            layoutParams = params
        }
        // TopMenu
        val exitLinearLayout = findViewById<TextView>(R.id.leaveMeeting)
        exitLinearLayout.setOnClickListener(this)

        val moveToBackImageView = findViewById<ImageView>(R.id.moveToBack)
        moveToBackImageView.setOnClickListener(this)

        val switchCameraImageView = findViewById<ImageView>(R.id.switchCamera)
        switchCameraImageView.setOnClickListener(this)

        findViewById<LinearLayout>(R.id.meetingNumberLayout).setOnClickListener(this)

        updateTitleWithOrientation(context.resources.configuration.orientation)

        // The zoom-out icon appears only when MLApi.showZoomOutIcon is set.
        moveToBackImageView.visibility = if (MLApi.showZoomOutIcon) View.VISIBLE else View.GONE
    }

    /**
     * In landscape the status bar follows the menu: shown unless the menu is GONE. In portrait it
     * is shown regardless.
     */
    private fun showConfigurationChange(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showStatusBar(this.visibility != View.GONE)
        } else {
            showStatusBar(true)
        }
    }

    /**
     * With isShow false both dialogs are dismissed. An orientation other than landscape or
     * portrait changes no dialog, but the presenter is still told to hide the toolbar.
     */
    private fun showMeetingInfoDialog(orientation: Int, isShow: Boolean) {
        mPresenter?.run {
            if (mMeetingInfoRightDialog == null) {
                mMeetingInfoRightDialog = MeetingInfoRightDialog(this@TopMenuView.context, getMeetingInfoBottomSheetPresenter())
            }
            if (mMeetingInfoBottomDialog == null) {
                mMeetingInfoBottomDialog = MeetingInfoBottomDialog(this@TopMenuView.context, getMeetingInfoBottomSheetPresenter())
            }
        }
        if (isShow) {
            when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE ->{
                    mMeetingInfoBottomDialog?.dismiss()
                    mMeetingInfoRightDialog?.show()
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    mMeetingInfoRightDialog?.dismiss()
                    mMeetingInfoBottomDialog?.show()
                }
            }
            mPresenter?.notifyShowToolbar(false)
        } else {
            mMeetingInfoBottomDialog?.dismiss()
            mMeetingInfoRightDialog?.dismiss()
        }
    }

    private fun showMenu() {
        // The guard keeps an already visible menu from being reset to transparent and animated
        // again; it is only raised to the front and its timer restarted.
        if (visibility != View.VISIBLE) {
            // Alpha drops to 0 before the view becomes VISIBLE, so it fades in from a leftover
            // hide offset of -height rather than appearing fully opaque.
            alpha = 0f
            visibility = View.VISIBLE
            // Passing a null listener drops the hide listener, so the end of this animation does
            // not set GONE.
            animate().translationY(0f).alpha(1f)
                .setDuration(mAnimationDuration.toLong()).setListener(null)
        }
        bringToFront()
        // The view is VISIBLE at this point, so updateHideTimer starts a fresh countdown.
        updateHideTimer()
    }

    /**
     * 显示或隐藏系统状态栏
     * @param show Boolean
     */
    private fun showStatusBar(show: Boolean) {
        // Showing keeps the content laid out behind the status bar and clears the fullscreen flag.
        // Hiding acts only in landscape; in portrait a hide request leaves the status bar as it
        // is.
        if (show) {// 显示状态栏
            (context as AppCompatActivity).window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            (context as AppCompatActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Enter full screen mode
                (context as AppCompatActivity).window.decorView.systemUiVisibility = (
                        (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_FULLSCREEN))
                (context as AppCompatActivity).window.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                )
            }
        }
    }

    private fun stopHideTimer() {
        // The field is not cleared, so a later dispose call on the same Disposable does nothing.
        mHideDisposable?.dispose()
    }

    /**
     * The share labels are visible only when a presenter is bound, reports isInDesktop, and the
     * orientation is landscape; every other case hides them.
     */
    private fun updateTitleWithOrientation(orientation: Int) {
        mPresenter?.run {
            if (isInDesktop()) {
                when (orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        findViewById<TextView>(R.id.shareUser).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.shareTip).visibility = View.VISIBLE
                    }
                    Configuration.ORIENTATION_PORTRAIT -> {
                        findViewById<TextView>(R.id.shareUser).visibility = View.GONE
                        findViewById<TextView>(R.id.shareTip).visibility = View.GONE
                    }
                }
            } else {
                findViewById<TextView>(R.id.shareUser).visibility = View.GONE
                findViewById<TextView>(R.id.shareTip).visibility = View.GONE
            }
        } ?: run {
            findViewById<TextView>(R.id.shareUser).visibility = View.GONE
            findViewById<TextView>(R.id.shareTip).visibility = View.GONE
        }
    }

    fun bindPresenter(presenter: TopMenuPresenter) {
        // Detaching first gives the previous presenter its onDetach before the new one attaches.
        unBindPresenter()
        mPresenter = presenter
        mPresenter?.onAttach(this)
    }

    fun dismissDialogs() {
        hideMeetingInfoDialog()
        dismissExitMeetingDialog()
    }

    fun hideMeetingInfoDialog() {
        mMeetingInfoBottomDialog?.dismiss()
        mMeetingInfoRightDialog?.dismiss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.moveToBack -> {
                // 展示floatMeetingView，需要检查悬浮窗权限
                if (MLApi.showFloatMeetingView && !FloatPermissionManager.checkPermission(context)) {
                    FloatPermissionManager.applyPermission(context)
                    return
                }

                mPresenter?.moveToBack()
            }
            R.id.leaveMeeting -> {// 离开或结束
                mPresenter?.leaveMeeting()
            }
            R.id.switchCamera -> {
                mPresenter?.switchCamera()
                // Switching the camera counts as activity, so the auto-hide countdown is restarted
                // through the presenter.
                mPresenter?.notifyToolbarTimerUpdate()
            }
            R.id.meetingNumberLayout -> {
                val orientation = context.resources.configuration.orientation
                showMeetingInfoDialog(orientation, true)
            }
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogHelper.d("TopMenuView onConfigurationChanged orientation: ${newConfig.orientation}")

        val orientation = newConfig.orientation

        // Whether either info dialog is open is read before showMeetingInfoDialog runs. If one is
        // open it is reopened in the form for the new orientation; otherwise both stay dismissed.
        val isShowing = (mMeetingInfoBottomDialog != null && mMeetingInfoBottomDialog!!.isShowing()) ||
                (mMeetingInfoRightDialog != null && mMeetingInfoRightDialog!!.isShowing())

        showMeetingInfoDialog(orientation, isShowing)

        updateTitleWithOrientation(newConfig.orientation)

        // The status bar is reconciled after the dialogs and labels, using the menu's current
        // visibility.
        showConfigurationChange(newConfig.orientation)
    }

    override fun onRoleUpdate(role: IMeetingEngine.RoleInfo) {
        // role types HOST and ORGANIZER get the exit action
        val isManager = role.type == IMeetingEngine.RoleType.HOST ||
                role.type == IMeetingEngine.RoleType.ORGANIZER


        findViewById<TextView>(R.id.leaveMeeting).text =
            context.getString(if (isManager) R.string.ml_toolbar_exit else R.string.ml_toolbar_leave)

        // After a change to a non-manager role, any open exit or end-meeting dialog is closed, so
        // those actions cannot be taken from a dialog left open.
        if (!isManager) {
            dismissExitMeetingDialog()
        }
    }

    override fun sendKeyEvent(keyCode: Int) {
        super.sendKeyEvent(keyCode)
    }

    override fun setMeetingNumber(number: String) {
        findViewById<TextView>(R.id.meetingNumber).also {
            // The number is passed through StringUtils.formatNumber and inserted into the
            // meeting-number string resource.
            it.text = resources.getString(R.string.ml_title_meetingNumber, StringUtils.formatNumber(number))
        }
    }

    override fun setSwitchCameraShow(show: Boolean) {
        findViewById<ImageView>(R.id.switchCamera).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showDismissDialog(dismissMeeting: () -> Unit) {
        if (mDismissDialog == null) {
            // The second callback is empty, so the other button just closes the dialog.
            mDismissDialog = TwoButtonDialog(context, context.getString(R.string.ml_end_meeting_title), context.getString(R.string.ml_end_meeting_content),
                DialogInfo.DialogType.UNSPECIFIED, {dismissMeeting()}, {} )
        }
        mDismissDialog?.show()
    }

    override fun showExitMeetingDialog(
        leaveMeeting: () -> Unit,
        dismissMeeting: () -> Unit
    ) {
        if (mExitMeetingBottomDialog == null) {
            mExitMeetingBottomDialog =
                ExitMeetingBottomDialog(context, leaveMeeting, dismissMeeting)
            mExitMeetingBottomDialog?.setOnDismissListener { mExitMeetingBottomDialog = null }
        }
        mExitMeetingBottomDialog?.show()

        // Hides the toolbar while the exit dialog is open.
        mPresenter?.notifyShowToolbar(false)
    }

    override fun showToolbar(show: Boolean) {
        // The status bar is set before the animation starts; in portrait a hide has no status bar
        // effect.
        showStatusBar(show)
        if (show) {
            showMenu()
        } else {
            hideMenu()
        }
    }

    fun unBindPresenter() {
        mPresenter?.onDetach(this)
        mPresenter = null
    }

    override fun updateHideTimer() {
        // Only a VISIBLE menu gets a countdown. Each call replaces the last one, so calls at 0 s
        // and 2 s produce a single hide at 5 s.
        if (this.visibility == View.VISIBLE) {
            // 每次重置
            mHideDisposable?.dispose()

            // The timer ticks on the io scheduler, and the result is delivered on the main thread
            // because it leads to view changes.
            mHideDisposable = Observable.timer(HIDE_INTERVAL, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mPresenter?.notifyShowToolbar(false)
                }
        }
    }

    override fun updateMeetingInterval(time: String) {
        findViewById<TextView>(R.id.meetingDurationTextView).text = time
    }

    override fun updatePublisherName(nickname: String) {
        // An empty nickname hides both labels whatever the orientation. A non-empty one sets the
        // text with a trailing space and leaves visibility to updateTitleWithOrientation.
        if (nickname.isEmpty()) {
            findViewById<TextView>(R.id.shareUser).visibility = View.GONE
            findViewById<TextView>(R.id.shareTip).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.shareUser).also {
                it.text = "$nickname "
            }
            updateTitleWithOrientation(context.resources.configuration.orientation)
        }
    }
}
