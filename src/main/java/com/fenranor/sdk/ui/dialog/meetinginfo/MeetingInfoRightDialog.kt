/*
 * Shows meeting details and live call statistics in a right-side drawer inside a full-screen
 * dialog, acting as the view for MeetingInfoSheetPresenter. show() attaches this view to the
 * presenter, opens the drawer and then builds and shows the dialog window. The presenter fills the
 * screen through the update and set methods, and the two copy actions read back what those methods
 * last displayed or stored. Closing the drawer, the back key, the click-back observable or
 * dismiss() all end in the dialog's dismiss listener, which clears DialogInfo.IS_SHOW_DIALOG and
 * detaches the presenter.
 */
package com.fenranor.sdk.ui.dialog.meetinginfo

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.model.meeting.MeetingGateway
import com.fenranor.sdk.ui.dialog.share.ShareHelper
import com.fenranor.sdk.ui.dialog.share.ShareInfo
import com.fenranor.sdk.utils.CustomToast
import com.fenranor.sdk.utils.StringUtils

import io.reactivex.disposables.Disposable

/// 会议信息右侧弹框
class MeetingInfoRightDialog(
    private val context: Context,
    private val meetingInfoSheetPresenter: MeetingInfoSheetPresenter
) : IMeetingInfoSheetView {

    /**
     * Returns the constructor context, which showDialog casts to Activity, so it must be an
     * Activity for the navigation-bar styling step to succeed.
     */
    override fun getContext(): Context = context

    companion object {
        const val TAG = "MeetingInfoRightDialog"
    }

    /**
     * Created in init with the base application window type; its content and window attributes are
     * only set later, in showDialog.
     */
    private val mDialog: Dialog

    /**
     * Inflated once at construction, and every view field below is looked up from it, so the
     * layout must contain each of those ids.
     */
    private var mView: View = LayoutInflater.from(context).inflate(R.layout.ml_dialog_right_meeting_info, null)

    /**
     * Set after the dialog is shown; a back key pressed within 500 ms of that is left unhandled by
     * the key listener, so the dialog's default back handling applies.
     */
    private var mShowTime: Long = 0L

    /**
     * Read by showDialog for setCancelable and again by the back key listener each time the key is
     * released.
     */
    var cancelable = true

    // view
    private val mDrawerLayout: DrawerLayout = mView.findViewById(R.id.drawerLy)
    /**
     * Its text is read by the copy button, so the shared message uses whatever title is currently
     * displayed.
     */
    private val mMeetingTitle: TextView = mView.findViewById(R.id.meetingTitle)

    private val mInfoMeetingNumber: TextView = mView.findViewById(R.id.infoMeetingNumber)
    /**
     * Clicking this row copies only the displayed meeting number.
     */
    private val mInfoMeetingNumberLayout: LinearLayout = mView.findViewById(R.id.infoMeetingNumberLayout)

    /**
     * Its visibility decides whether the password is included in the copied message.
     */
    private val mMeetingPasswordLayout: LinearLayout = mView.findViewById(R.id.meetingPasswordLayout)
    private val mInfoMeetingPassword: TextView = mView.findViewById(R.id.infoMeetingPassword)

    private val mSignalIcon: ImageView = mView.findViewById(R.id.signalIcon)
    private val mSignalText: TextView = mView.findViewById(R.id.signalText)

    // 实时数据
    private val tvVideoDelay: TextView = mView.findViewById(R.id.tvVideoDelay)
    private val tvVideoPacketLossRateUp: TextView = mView.findViewById(R.id.tvVideoPacketLossRateUp)
    private val tvVideoPacketLossRateDown: TextView = mView.findViewById(R.id.tvVideoPacketLossRateDown)
    private val tvFrameRate: TextView = mView.findViewById(R.id.tvFrameRate)
    private val tvCodeRate: TextView = mView.findViewById(R.id.tvCodeRate)

    // data
    private var inviteUrl: String = ""

    /**
     * Replaced by updateGateways with the list it is given, and passed as is into the copied
     * ShareInfo.
     */
    private var gatewaysInfo = ArrayList<MeetingGateway>()

    /**
     * Invoked when the back key is released after the 500 ms window, whether or not the dialog is
     * cancelable.
     */
    private var dismissCallback: (() -> Unit)? = null

    init {
        mDialog = Dialog(context, R.style.DialogStyle).apply {
            window?.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        }

        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            // Closing the drawer, for example by swiping it shut, also dismisses the whole dialog.
            override fun onDrawerClosed(drawerView: View) {
                dismiss()
            }
        })

        val tvMeetingInfo: TextView = mView.findViewById(R.id.tvMeetingInfo)
        val tvRealTime: TextView = mView.findViewById(R.id.tvRealTime)
        val rlRealTime: RelativeLayout = mView.findViewById(R.id.rlRealTime)
        // The meeting info tab starts selected; the two tabs only toggle selection state and the
        // visibility of the real-time panel.
        tvMeetingInfo.isSelected = true
        tvRealTime.isSelected = false
        tvMeetingInfo.setOnClickListener {
            tvMeetingInfo.isSelected = true
            tvRealTime.isSelected = false
            rlRealTime.visibility = View.GONE

        }
        tvRealTime.setOnClickListener {
            tvRealTime.isSelected = true
            tvMeetingInfo.isSelected = false
            rlRealTime.visibility = View.VISIBLE
        }
        val copyBtn: Button = mView.findViewById(R.id.copyInfoBtn)

        copyBtn.setOnClickListener {
            // Built mostly from the displayed text, so the number is in its formatted form and the
            // title is whatever setMeetingTitle last set.
            val shareInfo = ShareInfo(
                meetingInfoSheetPresenter.getSelfNickName(),
                meetingInfoSheetPresenter.getOrganizerName(),
                mMeetingTitle.text.toString(),
                meetingInfoSheetPresenter.getMeetingAddress(),
                meetingInfoSheetPresenter.getMeetingScheduleTime(),
                mInfoMeetingNumber.text.toString(),
                if (mMeetingPasswordLayout.visibility == View.VISIBLE) {
                    mInfoMeetingPassword.text.toString()
                } else {
                    ""
                },
                inviteUrl,
                gatewaysInfo
            )
            val copyInfo = ShareHelper.getShareMessage(context, shareInfo)

            // If the clipboard service is null the copy is skipped, but the toast below is still
            // shown.
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clipData = ClipData.newPlainText("FenraNor", copyInfo)
            clipboardManager?.setPrimaryClip(clipData)
            CustomToast.show(
                context,
                context.getString(R.string.ml_toast_copy_info),
                CustomToast.ToastPosition.CENTER
            )
        }

        mInfoMeetingNumberLayout.setOnClickListener {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clipData = ClipData.newPlainText("FenraNor", mInfoMeetingNumber.text)
            clipboardManager?.setPrimaryClip(clipData)
            CustomToast.show(
                context,
                context.getString(R.string.ml_toast_copy_number),
                CustomToast.ToastPosition.CENTER
            )
        }
    }

    private fun showDialog(view: View) {
        mDialog.apply {
            setContentView(view)
            window?.let { window ->
                val lp = window.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
                lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                lp.windowAnimations = R.style.DialogAnimation
                // After 500 ms both the down and up events of the back key are consumed, and
                // action is taken only on up, so one press dismisses once.
                setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                        (System.currentTimeMillis() - mShowTime) > 500
                    ) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            // When cancelable is false the dialog stays open, but the dismiss
                            // callback below still runs.
                            if (cancelable && dialog != null) {
                                dialog.dismiss()
                            }
                            dismissCallback?.invoke()
                        }
                        true
                    } else {
                        false
                    }
                }
                window.attributes = lp
                // 解决dialog顶部距离会有一定间距
                val p: View = window.decorView
                p.setPadding(0, 0, 0, 0)
                setCancelable(cancelable)

                // 显示前先设置为不可获取焦点
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

                // Disposes the click-back subscription, clears the global dialog flag and detaches
                // the presenter, whichever path caused the dismissal.
                setOnDismissListener {
                    dismissDisposable?.dispose()
                    DialogInfo.IS_SHOW_DIALOG = false
                    meetingInfoSheetPresenter.onDetach(this@MeetingInfoRightDialog)
                }
                // Set just before show() and cleared only by the dismiss listener above.
                DialogInfo.IS_SHOW_DIALOG = true
                show()
                // 设置NavigationBar样式与主界面一样
                window.decorView.systemUiVisibility = (this@MeetingInfoRightDialog.context as Activity).window.decorView.systemUiVisibility
                // 清除FLAG_NOT_FOCUSABLE标记位
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

                // 监听返回点击，收到后关闭弹框并重置状态
                dismissDisposable?.dispose()
                // With no current meeting or self config, no click-back subscription is made.
                MLComponentCenter.meeting?.selfConfig?.let { selfConfig ->
                    dismissDisposable = selfConfig.isClickBackObservable.subscribe { isClickBack ->
                        if (isClickBack) {
                            dismiss()
                            // Resets the flag after dismissing so that a later show does not react
                            // to the same click.
                            selfConfig.isClickBack = false
                        }
                    }
                }
            }
        }
        // Recorded after the window is shown, which starts the 500 ms back-key guard.
        mShowTime = System.currentTimeMillis()
    }

    private var dismissDisposable: Disposable? = null

    /**
     * Disposes the click-back subscription before dismissing; any exception thrown by the dialog
     * dismiss is logged and ignored.
     */
    fun dismiss() {
        dismissDisposable?.dispose()
        try {
            mDialog.dismiss()
        } catch (e: Exception) {
            LogHelper.e(TAG, "ignore dismiss dialog error: $e")
        }
    }

    fun isShowing(): Boolean {
        return mDialog.isShowing
    }

    /**
     * Only the back-key path invokes this callback; the other dismissal paths do not.
     */
    fun setDismissCallback(cb: () -> Unit) {
        dismissCallback = cb
    }

    /**
     * Forwards to the interface's default implementation unchanged.
     */
    override fun sendKeyEvent(keyCode: Int) {
        super.sendKeyEvent(keyCode)
    }

    override fun setMeetingTitle(topic: String) {
        // Looks up the same view as mMeetingTitle by id on each call.
        mView.findViewById<TextView>(R.id.meetingTitle).text = topic
    }

    override fun setMeetingNumber(meetingNumber: String) {
        // Stores the formatted number, which is also the form the copy actions read back.
        mView.findViewById<TextView>(R.id.infoMeetingNumber).text = StringUtils.formatNumber(meetingNumber)
    }

    override fun setMeetingLockState(lock: Boolean) {
        mView.findViewById<ImageView>(R.id.meetingLockIcon).visibility = if (lock) View.VISIBLE else View.GONE
    }

    override fun updateDelayTime(time: String) {
        tvVideoDelay.text = time
    }

    override fun updatePacketLossUp(packetLossUp: String) {
        // Wraps the raw value in a localized format string; downlink loss below does the same.
        tvVideoPacketLossRateUp.text = context.resources.getString(R.string.ml_video_packet_loss_rate_up, packetLossUp)
    }

    override fun updatePacketLossDown(packetLossDown: String) {
        tvVideoPacketLossRateDown.text = context.resources.getString(
            R.string.ml_video_packet_loss_rate_down,
            packetLossDown
        )
    }

    override fun updateFrameRate(frameRate: String) {
        tvFrameRate.text = frameRate
    }

    override fun updateCodeRate(codeRate: String) {
        tvCodeRate.text = codeRate
    }

    override fun updateMeetingPassword(password: String) {
        // An empty password hides the row; the old text stays in the view but is left out of the
        // copied message because the row is hidden.
        if (password.isEmpty()) {
            mMeetingPasswordLayout.visibility = View.GONE
        } else {
            mInfoMeetingPassword.text = password
            mMeetingPasswordLayout.visibility = View.VISIBLE
        }
    }

    override fun updateInviteUrl(url: String) {
        // The URL is replaced only when it differs from the stored one.
        if(url != inviteUrl) {
            inviteUrl = url
        }
    }

    override fun updateGateways(gateways: ArrayList<MeetingGateway>) {
        gatewaysInfo = gateways
    }

    override fun updateNetworkSignal(signal: Int) {
        // Levels 3 and 2 both show the good text with different icons, 1 shows bad, 0 shows
        // broken, and any other value falls back to the full icon with the good text.
        when (signal) {
            3 -> {
                mSignalIcon.setImageResource(R.drawable.ml_ic_network_signal_full)
                mSignalText.text = context.getString(R.string.ml_signal_good)
            }
            2 -> {
                mSignalIcon.setImageResource(R.drawable.ml_ic_network_signal_two)
                mSignalText.text = context.getString(R.string.ml_signal_good)
            }
            1 -> {
                mSignalIcon.setImageResource(R.drawable.ml_ic_network_signal_one)
                mSignalText.text = context.getString(R.string.ml_signal_bad)
            }
            0 -> {
                mSignalIcon.setImageResource(R.drawable.ml_ic_network_signal_break)
                mSignalText.text = context.getString(R.string.ml_signal_break)
            }
            else -> {
                mSignalIcon.setImageResource(R.drawable.ml_ic_network_signal_full)
                mSignalText.text = context.getString(R.string.ml_signal_good)
            }
        }
    }

    fun show() {
        try {
            // The presenter is attached before the window is shown, and any exception from
            // attaching, opening the drawer or showing the dialog is logged instead of thrown.
            meetingInfoSheetPresenter.onAttach(this)
            mDrawerLayout.openDrawer(Gravity.RIGHT)
            showDialog(mView)
        } catch (e: Exception) {
            LogHelper.e(TAG, "show dialog error: $e")
        }
    }
}
