/*
 * Shows meeting details and live network statistics in a bottom sheet, acting as the view for
 * MeetingInfoSheetPresenter. show() attaches the dialog to the presenter before displaying it, and
 * the dismiss listener detaches it, so the pairing lasts from showing until dismissal. Text values
 * are written straight into the layout. The invite URL and gateway list are kept in fields,
 * because they are not displayed and are read only when the info is copied. The copy button builds
 * the share text from the presenter, the on-screen labels and those fields, then puts it on the
 * clipboard.
 */
package com.fenranor.sdk.ui.dialog.meetinginfo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenranor.sdk.R
import com.fenranor.sdk.model.meeting.MeetingGateway
import com.fenranor.sdk.ui.dialog.share.ShareHelper
import com.fenranor.sdk.ui.dialog.share.ShareInfo
import com.fenranor.sdk.utils.CustomToast
import com.fenranor.sdk.utils.StringUtils

class MeetingInfoBottomDialog(context: Context, private val meetingInfoSheetPresenter: MeetingInfoSheetPresenter):
    BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme), IMeetingInfoSheetView{
    /**
     * Latest invite link from the presenter; it starts empty, so a copy made before any update
     * shares an empty link.
     */
    private var inviteUrl: String = ""
    /**
     * Holds the list reference passed to updateGateways rather than a copy, so later changes the
     * caller makes to that list appear in the next copy.
     */
    private var gatewaysInfo: ArrayList<MeetingGateway> = arrayListOf()

    init {
        window?.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        val contentView = layoutInflater.inflate(R.layout.ml_dialog_bottom_meeting_info, null)
        setContentView(contentView)
        val delegate = BottomSheetBehavior.from(contentView.parent as View)
        delegate.skipCollapsed = true
        setOnShowListener {
            delegate.peekHeight = contentView.height
        }
        // Pairs with the onAttach in show(); any dismissal, whether by button, back press or drag,
        // detaches the view.
        setOnDismissListener {
            meetingInfoSheetPresenter.onDetach(this)
        }
        // The meeting info tab starts selected, and the real-time panel's visibility is left as
        // the layout sets it.
        findViewById<TextView>(R.id.tvMeetingInfo)!!.run {
            isSelected = true
        }
        findViewById<TextView>(R.id.tvRealTime)!!.run {
            isSelected = false
        }
        findViewById<Button>(R.id.copyInfoBtn)!!.setOnClickListener {
            val shareUserName = meetingInfoSheetPresenter.getSelfNickName()
            val shareOrganizerName = meetingInfoSheetPresenter.getOrganizerName()
            // Title and number are read back from the labels, so the shared number carries the
            // formatting that StringUtils.formatNumber gave it.
            val shareMeetingName = findViewById<TextView>(R.id.meetingTitle)!!.text.toString()
            val address = meetingInfoSheetPresenter.getMeetingAddress()
            val startTime = meetingInfoSheetPresenter.getMeetingScheduleTime()
            val shareMeetingNumber = findViewById<TextView>(R.id.infoMeetingNumber)!!.text.toString()
            var sharePassword = ""
            val meetingPasswordLayout = findViewById<LinearLayout>(R.id.meetingPasswordLayout)
            // The password is shared only while its row is visible, which updateMeetingPassword
            // ties to a non-empty password; otherwise an empty string goes into the share info.
            if (meetingPasswordLayout!!.visibility == View.VISIBLE) {
                sharePassword = findViewById<TextView>(R.id.infoMeetingPassword)!!.text.toString()
            }
            val shareLink = inviteUrl
            val gateways = gatewaysInfo
            val shareInfo = ShareInfo(shareUserName, shareOrganizerName, shareMeetingName, address, startTime, shareMeetingNumber,
                sharePassword, shareLink, gateways)
            val shareMessage = ShareHelper.getShareMessage(context, shareInfo)
            // If the clipboard service is unavailable, the nullable cast yields null and nothing
            // is copied, but the toast still shows.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("FenraNor", shareMessage)
            clipboard?.setPrimaryClip(clip)
            val toastMessage = context.getString(R.string.ml_toast_copy_info)
            CustomToast.show(context, toastMessage, CustomToast.ToastPosition.CENTER)
        }
        // Tapping the number row copies only the displayed, formatted number text.
        findViewById<LinearLayout>(R.id.infoMeetingNumberLayout)!!.setOnClickListener {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("FenraNor", findViewById<TextView>(R.id.infoMeetingNumber)!!.text)
            clipboard?.setPrimaryClip(clip)
            val toastMessage = context.getString(R.string.ml_toast_copy_number)
            CustomToast.show(context, toastMessage, CustomToast.ToastPosition.CENTER)
        }
        // The two tab flags always flip as a pair. Only the real-time panel's visibility changes:
        // the meeting info content stays in place, and the shown panel covers it.
        findViewById<TextView>(R.id.tvMeetingInfo)!!.setOnClickListener {
            findViewById<TextView>(R.id.tvMeetingInfo)!!.run {
                isSelected = true
            }
            findViewById<TextView>(R.id.tvRealTime)!!.run {
                isSelected = false
            }
            findViewById<RelativeLayout>(R.id.rlRealTime)!!.visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvRealTime)!!.setOnClickListener {
            findViewById<TextView>(R.id.tvRealTime)!!.run {
                isSelected = true
            }
            findViewById<TextView>(R.id.tvMeetingInfo)!!.run {
                isSelected = false
            }
            findViewById<RelativeLayout>(R.id.rlRealTime)!!.visibility = View.VISIBLE
        }
    }

    /**
     * The raw number is formatted for display, and both copy actions later read this formatted
     * text.
     */
    override fun setMeetingNumber(meetingNumber: String) {
        findViewById<TextView>(R.id.infoMeetingNumber)!!.text = StringUtils.formatNumber(meetingNumber)
    }

    override fun setMeetingLockState(lock: Boolean) {
        findViewById<ImageView>(R.id.meetingLockIcon)!!.visibility = if (lock) View.VISIBLE else View.GONE
    }

    override fun setMeetingTitle(topic: String) {
        findViewById<TextView>(R.id.meetingTitle)!!.text = topic
    }

    /**
     * Attaching before super.show() gives the presenter its view before the sheet appears.
     */
    override fun show() {
        meetingInfoSheetPresenter.onAttach(this)
        super.show()
    }

    override fun updateMeetingPassword(password: String) {
        // An empty password hides the whole row and leaves any old text in the TextView; that text
        // is not copied, because copying checks the row's visibility.
        if (password.isEmpty()) {
            findViewById<LinearLayout>(R.id.meetingPasswordLayout)!!.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.infoMeetingPassword)!!.text = password
            findViewById<LinearLayout>(R.id.meetingPasswordLayout)!!.visibility = View.VISIBLE
        }
    }

    override fun updateInviteUrl(url: String) {
        if (url != inviteUrl) {
            inviteUrl = url
        }
    }

    override fun updateGateways(gateways: ArrayList<MeetingGateway>) {
        gatewaysInfo = gateways
    }

    override fun updateCodeRate(codeRate: String) {
        findViewById<TextView>(R.id.tvCodeRate)!!.text = codeRate
    }

    override fun updateFrameRate(frameRate: String) {
        findViewById<TextView>(R.id.tvFrameRate)!!.text = frameRate
    }

    override fun updatePacketLossUp(packetLossUp: String) {
        // The loss value is placed into a format string resource, while updateDelayTime shows its
        // value exactly as given.
        findViewById<TextView>(R.id.tvVideoPacketLossRateUp)!!.text =
            context.resources.getString(R.string.ml_video_packet_loss_rate_up, packetLossUp)
    }

    override fun updatePacketLossDown(packetLossDown: String) {
        findViewById<TextView>(R.id.tvVideoPacketLossRateDown)!!.text =
            context.resources.getString(R.string.ml_video_packet_loss_rate_down, packetLossDown)
    }

    override fun updateDelayTime(time: String) {
        findViewById<TextView>(R.id.tvVideoDelay)!!.text =
            time
    }

    override fun updateNetworkSignal(signal: Int) {
        // The levels map as 0 to the break icon, 1 to one bar with bad text, 2 to two bars with
        // good text and 3 to full with good text. Any other value, such as 7 or -1, falls to else
        // and shows the same full icon and good text as 3.
        when(signal){
            0 -> {
                findViewById<ImageView>(R.id.signalIcon)!!.setImageResource(R.drawable.ml_ic_network_signal_break)
                findViewById<TextView>(R.id.signalText)!!.text = context.getString(R.string.ml_signal_break)
            }
            1 -> {
                findViewById<ImageView>(R.id.signalIcon)!!.setImageResource(R.drawable.ml_ic_network_signal_one)
                findViewById<TextView>(R.id.signalText)!!.text = context.getString(R.string.ml_signal_bad)
            }
            2 -> {
                findViewById<ImageView>(R.id.signalIcon)!!.setImageResource(R.drawable.ml_ic_network_signal_two)
                findViewById<TextView>(R.id.signalText)!!.text = context.getString(R.string.ml_signal_good)
            }
            3 -> {
                findViewById<ImageView>(R.id.signalIcon)!!.setImageResource(R.drawable.ml_ic_network_signal_full)
                findViewById<TextView>(R.id.signalText)!!.text = context.getString(R.string.ml_signal_good)
            }
            else -> {
                findViewById<ImageView>(R.id.signalIcon)!!.setImageResource(R.drawable.ml_ic_network_signal_full)
                findViewById<TextView>(R.id.signalText)!!.text = context.getString(R.string.ml_signal_good)
            }
        }
    }

}
