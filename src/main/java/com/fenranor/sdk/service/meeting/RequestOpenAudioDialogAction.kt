/*
 * Shows the host's request to open the local microphone as a no-argument function over a
 * MeetingService. The dialog is kept in mRequestOpenLocalAudioDialog, so a later invoke dismisses
 * it before replacing it. Accepting only sets selfConfig.requestOpenLocalAudio to NORMAL_OPEN.
 * Declining sends a negative reply through mMediaEngine behind a network check, with toasts on
 * failure.
 */
package com.fenranor.sdk.service.meeting

import androidx.fragment.app.FragmentActivity
import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.model.user.LocalMediaStatus
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog
import com.fenranor.sdk.utils.CustomToast

// Action to show open microphone request dialog, extracted from MeetingService
internal class RequestOpenAudioDialogAction(
        private val meetingService: MeetingService,
        private val uid: String
) : () -> Unit {
    override fun invoke() {
        meetingService.mRequestOpenLocalAudioDialog?.dismiss()
        // If no FragmentActivity is current, nothing is shown and the old dialog stays dismissed.
        val activity = meetingService.appInfo.mCurrentActivity.get() as? FragmentActivity
        activity?.run {
            meetingService.printLog("currentActivity showRequestOpenAudioDialog: $activity ")
            meetingService.mRequestOpenLocalAudioDialog = TwoButtonDialog(activity, "",
                    getString(R.string.ml_host_request_open_audio),
                    DialogInfo.DialogType.OPEN_MIC,
                    {
                        meetingService.selfConfig.requestOpenLocalAudio = LocalMediaStatus.NORMAL_OPEN
                    },
                    {
                        val app = MLComponentCenter.app
                        val netInfo = app?.netInfo
                        // Comparing with true treats a null app, a null netInfo and an unavailable
                        // network alike as offline, so the reply is attempted only when
                        // availability is positively true.
                        if (netInfo?.isNetworkAvailable != true) {
                            CustomToast.show(activity, getString(R.string.ml_network_fail),
                                    CustomToast.ToastPosition.CENTER)
                        } else {
                            try {
                                meetingService.printLog("reject unmute fromUuid: $uid dialogInstance: ${meetingService.mRequestOpenLocalAudioDialog}")
                                // uid appears only in the log lines; the reply itself carries just
                                // false.
                                meetingService.mMediaEngine.replyUnMuteMicRequest(false) { ret ->
                                    meetingService.printLog("reject unmute fromUuid: $uid ret: ${ret.code} msg: ${ret.msg}")
                                    // Any nonzero code counts as failure, while code 0 shows
                                    // nothing.
                                    if (ret.code != 0) {
                                        CustomToast.show(activity,
                                                getString(R.string.ml_operate_fail),
                                                CustomToast.ToastPosition.CENTER)
                                    }
                                }
                            } catch (e: Exception) {
                                // Catches exceptions thrown while logging or sending the reply,
                                // which get the same toast as a failed result.
                                CustomToast.show(activity, getString(R.string.ml_operate_fail),
                                        CustomToast.ToastPosition.CENTER)
                            }
                        }
                    },
                    getString(R.string.ml_open),
                    getString(R.string.ml_not_open))
            meetingService.mRequestOpenLocalAudioDialog?.show()
        }
    }
}
