/*
 * Bottom toolbar with microphone, camera, screen-share, members and settings buttons. Clicks are
 * sent to a BottomMenuPresenter, and the presenter drives the view back through the
 * IBottomMenuView callbacks: toolbar visibility, member count, mic and camera state, and
 * share-button styling. bindPresenter must run before clicks have any effect, and setRxPermissions
 * supplies the permission helper that is passed on with every mic or camera toggle. While the
 * toolbar is visible, a single Rx timer asks the presenter to hide it after HIDE_INTERVAL seconds.
 * Each dialog is built on first use and kept for reuse.
 */
package com.fenranor.sdk.ui.menu.bottom

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.LogHelper
import com.fenranor.sdk.R
import com.fenranor.sdk.api.MLApi
import com.fenranor.sdk.model.dialog.DialogInfo.DialogType
import com.fenranor.sdk.permission.FloatPermissionManager
import com.fenranor.sdk.permission.openAppDetailsSettings
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog
import com.fenranor.sdk.ui.dialog.setting.VideoSettingBottomDialog
import com.fenranor.sdk.ui.dialog.setting.VideoSettingRightDialog
import com.fenranor.sdk.ui.widgets.TextViewDrawable
import com.fenranor.sdk.utils.CustomToast
import com.fenranor.sdk.utils.CustomToast.ToastPosition
import com.fenranor.sdk.utils.PreferenceUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * <pre>
 * desc   : 底部主工具栏
 */
class BottomMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IBottomMenuView,
    View.OnClickListener {

    /**
     * Null until bindPresenter and again after unbindPresenter. Every call goes through ?., so
     * clicks made without a bound presenter do nothing.
     */
    private var mPresenter: BottomMenuPresenter? = null

    // 工具栏自动隐藏定时器
    private var mHideDisposable: Disposable? = null

    /**
     * The system short animation time in milliseconds, used by both the show and the hide
     * animation.
     */
    private val mAnimationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)

    /**
     * May be null. It is handed as-is to the presenter's mic and camera toggles.
     */
    private var mRxPermissions: RxPermissions? = null

    /**
     * Created the first time the presenter invokes the mic callback, then reused for every later
     * request.
     */
    private var mRequestMicPermissionDialog: TwoButtonDialog? = null

    private var mRequestCameraPermissionDialog: TwoButtonDialog? = null

    private var mStartPublishInWhiteboardDialog: TwoButtonDialog? = null

    /**
     * Both settings dialogs wrap the same sheet presenter. Only one of them is shown at a time,
     * chosen by orientation.
     */
    private var mVideoSettingRightDialog: VideoSettingRightDialog? = null
    private var mVideoSettingBottomDialog: VideoSettingBottomDialog? = null

    private var mGrabShareDialog: TwoButtonDialog? = null

    override val viewContext: Context
        get() = context

    init {
        this.initView(context)
    }


    /**
     * onAttach gives the presenter this view, so it can call the IBottomMenuView methods.
     */
    fun bindPresenter(presenter: BottomMenuPresenter) {
        mPresenter = presenter
        mPresenter?.onAttach(this)
    }

    fun setRxPermissions(rxPermissions: RxPermissions?) {
        mRxPermissions = rxPermissions
    }

    /**
     * The timer is stopped first, so no hide request is left pending once the presenter is
     * detached.
     */
    fun unbindPresenter() {
        stopHideTimer()
        mPresenter?.onDetach(this)
        mPresenter = null
    }

    /**
     * Show all toolbar for mobile.
     */
    private fun showMainMenu() {
        // Animation runs only when the toolbar is not already visible. Alpha starts at 0 so it
        // fades in, and translationY 0 undoes the offset set by hideMainMenu. The listener is
        // cleared so the hide listener, which sets GONE on end, does not fire when this animation
        // finishes.
        if (visibility != View.VISIBLE) {
            alpha = 0f
            visibility = View.VISIBLE
            animate()
                .translationY(0f)
                .alpha(1.0f)
                .setDuration(mAnimationDuration.toLong())
                .setListener(null)
        }
        // Runs even when the toolbar was already visible, so each show request restarts the
        // countdown.
        updateHideTimer()
    }

    /**
     * Hide all toolbar for mobile.
     */
    private fun hideMainMenu() {
        // The countdown is cancelled so it cannot send another hide request while the toolbar is
        // hidden.
        stopHideTimer()
        if (visibility == View.VISIBLE) {
            // Slides down by the height of mainMenu while fading out. GONE is set only when the
            // animation ends, so the view stays laid out during the slide.
            animate().translationY(findViewById<View>(R.id.mainMenu).height.toFloat())
                .alpha(0f).setDuration(mAnimationDuration.toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Only a visible toolbar gets a countdown. The previous timer is disposed, so repeated calls
     * reset the countdown instead of stacking: calls at t=0 s and t=2 s lead to a single hide
     * request at t=5 s.
     */
    override fun updateHideTimer() {
        if (visibility == View.VISIBLE) {
            mHideDisposable?.dispose()
            // The timer waits on the io scheduler, and its result is delivered on the main thread,
            // where the presenter and UI are touched.
            mHideDisposable = Observable.timer(HIDE_INTERVAL, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // 定时器响应，自动隐藏底部工具栏
                    mPresenter?.notifyShowToolbar(false)
                }
        }
    }

    /**
     * Stop hide timer.
     */
    private fun stopHideTimer() {
        // A null disposable is skipped, and disposing an already disposed one does nothing in
        // RxJava.
        mHideDisposable?.dispose()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView(context: Context) {
        // Inflates the layout with this RelativeLayout as its parent, so the findViewById lookups
        // below search these children.
        LayoutInflater.from(context).inflate(R.layout.ml_layout_bottom_menu, this)
        // Returning true consumes every touch on shadowView, so touches there never reach views
        // beneath the toolbar.
        findViewById<LinearLayout>(R.id.shadowView).setOnTouchListener { _, _ -> true }
        findViewById<TextViewDrawable>(R.id.micButton).setOnClickListener(this)
        findViewById<TextViewDrawable>(R.id.cameraButton).setOnClickListener(this)
        findViewById<TextViewDrawable>(R.id.shareScreenButton).setOnClickListener(this)
        findViewById<TextViewDrawable>(R.id.membersButton).setOnClickListener(this)
        findViewById<TextViewDrawable>(R.id.setButton).setOnClickListener(this)
        // Settings and share button visibility come from the MLApi flags read once at
        // construction. Later changes to the flags are not picked up.
        findViewById<TextView>(R.id.setButton).visibility = if (MLApi.showSettingButton) VISIBLE else GONE
        findViewById<TextView>(R.id.shareScreenButton).visibility = if (MLApi.showDesktopPublish) VISIBLE else GONE
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.micButton) {
            // A mic click restarts the auto-hide countdown through the presenter before toggling.
            mPresenter?.notifyToolbarTimerUpdate()
            // The trailing lambda is handed to the presenter, which decides when to call it. When
            // called, it builds the mic permission dialog if needed and shows it.
            mPresenter?.toggleLocalAudio(mRxPermissions) {
                if (mRequestMicPermissionDialog == null) {
                    mRequestMicPermissionDialog = TwoButtonDialog(
                        context,
                        getContext().getString(R.string.ml_title_no_mic_permission),
                        getContext().getString(R.string.ml_subtext_no_mic_permission),
                        DialogType.MIC_AUDIO_PERMISSION,
                        yesAction = {
                            if (PreferenceUtils.getBoolean("micPermission", false)) {
                                // The micPermission preference marks that the first confirm has
                                // already happened. The first confirm sets the flag and asks the
                                // presenter to request RECORD_AUDIO. Every later confirm opens the
                                // app details settings screen instead.
                                openAppDetailsSettings(context)
                            } else {
                                PreferenceUtils.setBoolean("micPermission", true)
                                mPresenter?.setPermission(Manifest.permission.RECORD_AUDIO)
                            }
                        },
                        noAction = {}, yesText = getContext().getString(R.string.ml_float_permission_confirm),
                        noText = getContext().getString(R.string.ml_permission_cancel)
                    )
                }
                mRequestMicPermissionDialog?.show()
            }
        } else if (id == R.id.cameraButton) {
            mPresenter?.notifyToolbarTimerUpdate()
            // Same flow as the mic button, but it uses the cameraPermission preference and the
            // CAMERA permission.
            mPresenter?.toggleLocalVideo(mRxPermissions) {
                if (mRequestCameraPermissionDialog == null) {
                    mRequestCameraPermissionDialog = TwoButtonDialog(
                        context,
                        getContext().getString(R.string.ml_title_no_camera_permission),
                        getContext().getString(R.string.ml_subtext_no_camera_permission),
                        DialogType.MIC_AUDIO_PERMISSION,
                        yesAction = {
                            if (PreferenceUtils.getBoolean("cameraPermission", false)) {
                                // Once cameraPermission is set, confirming sends the user to the
                                // app details settings rather than asking again.
                                openAppDetailsSettings(context)
                            } else {
                                PreferenceUtils.setBoolean("cameraPermission", true)
                                mPresenter?.setPermission(Manifest.permission.CAMERA)
                            }
                        },
                        noAction = {}, yesText = getContext().getString(R.string.ml_float_permission_confirm),
                        noText = getContext().getString(R.string.ml_permission_cancel)
                    )
                }
                mRequestCameraPermissionDialog?.show()
            }
        } else if (id == R.id.shareScreenButton) {
            // This branch does not restart the auto-hide countdown. The checks run in a fixed
            // order: stop own share, offer to take over another share, require
            // isPermissionGranted, then require the floating-window permission before starting.
            mPresenter?.checkDesktopPermission { isPermissionGranted, _ ->
                if (mPresenter?.isSelfPublishing() == true) { // 本人正在共享中，则停止共享
                    mPresenter?.stopDesktopShare()
                } else if (mPresenter?.isOtherPublishing() == true) { // 他人正在共享中，则提示抢占共享
                    showGrabOtherShareDialog()
                } else {
                    if (isPermissionGranted) {
                        if (FloatPermissionManager.checkPermission(context)) {
                            // The presenter may call showPublishDialog instead of starting at
                            // once. Confirming that dialog calls startDesktopPublish(true).
                            mPresenter?.startDesktopPublish(showPublishDialog = {
                                if (mStartPublishInWhiteboardDialog == null) {
                                    mStartPublishInWhiteboardDialog = TwoButtonDialog(
                                        context,
                                        getContext().getString(R.string.ml_title_desktop_publish),
                                        getContext().getString(R.string.ml_subtext_desktop_publish),
                                        DialogType.START_PUBLISH_IN_WHITEBOARD,
                                        yesAction = { mPresenter?.startDesktopPublish(true) },
                                        noAction = {}, yesText = getContext().getString(R.string.ml_confirm),
                                        noText = getContext().getString(R.string.ml_cancel)
                                    )
                                }
                                mStartPublishInWhiteboardDialog?.show()
                            })
                        } else {
                            // Without the floating-window permission, the click only requests it,
                            // so the user has to press share again afterwards.
                            FloatPermissionManager.applyPermission(context)
                        }
                    } else {
                        // Shown when the presenter's check reports that permission is not granted.
                        showNoPermissionToast()
                    }
                }
            }
        } else if (id == R.id.membersButton) {
            // Unlike mic and camera, this does not restart the auto-hide countdown.
            mPresenter?.notifyMemberListViewShow(true)
        } else if (id == R.id.setButton) {
            // The orientation at click time decides whether the bottom or the right settings
            // dialog opens.
            val orientation = resources.configuration.orientation
            showVideoDialog(orientation, true)
        }
    }

    private fun showNoPermissionToast() {
        CustomToast.show(context, resources.getString(R.string.ml_toast_host_forbid), ToastPosition.CENTER)
    }

    /**
     * Dismisses both settings dialogs. A dialog not yet created is skipped.
     */
    fun hideVideoSettingDialog() {
        mVideoSettingRightDialog?.dismiss()
        mVideoSettingBottomDialog?.dismiss()
    }

    /**
     * Both dialogs are created only while a presenter is bound. Without one they stay null, and
     * the ?. calls below do nothing. With show true, portrait shows the bottom dialog and
     * landscape shows the right one, dismissing the other. Any other orientation value shows
     * neither. With show false, both are dismissed.
     */
    private fun showVideoDialog(orientation: Int, show: Boolean) {
        if (mPresenter != null) {
            if (mVideoSettingRightDialog == null) {
                mVideoSettingRightDialog = VideoSettingRightDialog(
                    context,
                    mPresenter!!.getVideoSettingSheetPresenter()
                )
            }
            if (mVideoSettingBottomDialog == null) {
                mVideoSettingBottomDialog = VideoSettingBottomDialog(
                    context,
                    mPresenter!!.getVideoSettingSheetPresenter()
                )
            }
        }

        if (show) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mVideoSettingRightDialog?.dismiss()
                mVideoSettingBottomDialog?.show()
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mVideoSettingBottomDialog?.dismiss()
                mVideoSettingRightDialog?.show()
            }
            // The toolbar is asked to hide whenever show is true, even if neither dialog was
            // shown.
            mPresenter?.notifyShowToolbar(false)
        } else {
            mVideoSettingBottomDialog?.dismiss()
            mVideoSettingRightDialog?.dismiss()
        }
    }

    /**
     * Moves an open settings dialog to the variant that fits the new orientation. For example, if
     * the bottom dialog is open and the device turns to landscape, the bottom dialog is dismissed
     * and the right one is shown.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        LogHelper.d("BottomMenuView onConfigurationChanged orientation: ${newConfig.orientation}")
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        // show is computed before showVideoDialog changes anything. When neither dialog is open,
        // the call only dismisses both.
        val show = if (mVideoSettingBottomDialog?.isShowing() == true
            || mVideoSettingRightDialog?.isShowing() == true
        ) {
            true
        } else {
            false
        }
        showVideoDialog(orientation, show)
    }

    /**
     * Entry point for the presenter's show and hide requests, including the one sent by the
     * auto-hide timer.
     */
    override fun onToolbarShow(show: Boolean) {
        if (show) {
            showMainMenu()
        } else {
            hideMainMenu()
        }
    }

    override fun setMemberNumber(number: Int) {
        var memberNumber = number
        // Counts above 9999 are capped, so 12000 members display as 9999.
        memberNumber = if (memberNumber > 9999) 9999 else memberNumber
        findViewById<TextView>(R.id.membersButton).text =
            getContext().getString(R.string.ml_toolbar_members, memberNumber)
    }

    override fun setLocalAudioState(open: Boolean, isAutoOpen: Boolean) {
        // The button's selected state mirrors whether local audio is open. The toast appears only
        // when audio was opened with isAutoOpen true.
        findViewById<TextView>(R.id.micButton).isSelected = open
        if (open && isAutoOpen) {
            CustomToast.show(
                context,
                getContext().getString(R.string.ml_host_request_auto_open_audio),
                ToastPosition.CENTER
            )
        }
    }

    override fun setLocalVideoState(open: Boolean, isAutoOpen: Boolean) {
        // Same rule as the mic: selected state follows open, and the toast appears only for an
        // automatic open.
        findViewById<TextView>(R.id.cameraButton).isSelected = open
        if (open && isAutoOpen) {
            CustomToast.show(
                context,
                getContext().getString(R.string.ml_tip_host_open_your_camera),
                ToastPosition.CENTER
            )
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun updateShareButton(sharing: Boolean, hasPermission: Boolean) {
        // While sharing, the icon and red text switch to the stop style. The label reads
        // stop-share only if hasPermission is true; otherwise it keeps the share text. When not
        // sharing, the start icon, white text and share label are restored.
        if (sharing) {
            findViewById<TextViewDrawable>(R.id.shareScreenButton).setCompoundDrawablesWithIntrinsicBounds(
                null,
                getContext().getDrawable(R.drawable.ml_toolbar_icon_share_screen_stop),
                null,
                null
            )
            findViewById<TextView>(R.id.shareScreenButton).text =
                getContext().getString(if (hasPermission) R.string.ml_toolbar_desktop_stop_share else R.string.ml_toolbar_desktop_share)
            findViewById<TextViewDrawable>(R.id.shareScreenButton).setTextColor(
                getContext().getColor(
                    R.color.ml_color_FF5151
                )
            )
        } else {
            findViewById<TextViewDrawable>(R.id.shareScreenButton).setCompoundDrawablesWithIntrinsicBounds(
                null,
                getContext().getDrawable(R.drawable.ml_toolbar_icon_share_screen_start),
                null,
                null
            )
            findViewById<TextView>(R.id.shareScreenButton).text =
                getContext().getString(R.string.ml_toolbar_desktop_share)
            findViewById<TextViewDrawable>(R.id.shareScreenButton).setTextColor(
                getContext().getColor(
                    R.color.ml_color_FFFFFF
                )
            )
        }
    }

    private fun showGrabOtherShareDialog() {
        // Built once. Confirming forces the publish with startDesktopPublish(true), the same
        // forced call used by the publish dialog.
        if (mGrabShareDialog == null) {
            mGrabShareDialog = TwoButtonDialog(
                context,
                getContext().getString(R.string.ml_title_grab_share),
                getContext().getString(R.string.ml_subtext_grab_share),
                DialogType.STOP_DESKTOP_SHARE,
                yesAction = {
                    mPresenter?.startDesktopPublish(true)
                },
                noAction = {}, yesText = getContext().getString(R.string.ml_want_to_share),
                noText = getContext().getString(R.string.ml_cancel)
            )
        }
        mGrabShareDialog?.show()
    }

    /**
     * HIDE_INTERVAL is in seconds, because updateHideTimer pairs it with TimeUnit.SECONDS.
     */
    companion object {
        // 底部工具栏自动隐藏间隔
        private const val HIDE_INTERVAL = 3L
    }
}
