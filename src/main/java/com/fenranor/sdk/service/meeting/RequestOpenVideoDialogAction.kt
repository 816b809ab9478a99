/*
 * Shows the host's request to turn on the local camera as a no-argument function over a
 * MeetingService. The dialog is kept in mRequestOpenLocalVideoDialog, so a later invoke dismisses
 * it before replacing it. Accepting sets selfConfig.requestOpenLocalVideo to NORMAL_OPEN.
 * Declining sends a negative camera reply through mMediaEngine only when the network is known to
 * be available, with toasts for the offline and failed cases.
 */
package com.fenranor.sdk.service.meeting

import androidx.fragment.app.FragmentActivity
import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.model.user.LocalMediaStatus
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog
import com.fenranor.sdk.utils.CustomToast

// Action to show open camera request dialog, extracted from MeetingService
internal class RequestOpenVideoDialogAction(
        private val meetingService: MeetingService,
        private val uid: String
) : () -> Unit {
    override fun invoke() {
        meetingService.mRequestOpenLocalVideoDialog?.dismiss()
        // If the current activity is missing or is not a FragmentActivity, the block is skipped
        // and no dialog is shown.
        val activity = meetingService.appInfo.mCurrentActivity.get() as? FragmentActivity
        activity?.run {
            meetingService.printLog("currentActivity showRequestOpenVideoDialog: $activity ")
            meetingService.mRequestOpenLocalVideoDialog = TwoButtonDialog(activity, "",
                    getString(R.string.ml_host_request_open_your_video),
                    DialogInfo.DialogType.OPEN_CAMERA,
                    {
                        meetingService.selfConfig.requestOpenLocalVideo = LocalMediaStatus.NORMAL_OPEN
                    },
                    {
                        val app = MLComponentCenter.app
                        val netInfo = app?.netInfo
                        // A null app or netInfo counts as offline here, because only an explicit
                        // true passes.
                        if (netInfo?.isNetworkAvailable != true) {
                            CustomToast.show(activity, getString(R.string.ml_network_fail),
                                    CustomToast.ToastPosition.CENTER)
                        } else {
                            try {
                                // Unlike the audio path, no log is written before the reply; uid
                                // is used only in the callback's log line.
                                meetingService.mMediaEngine.replyTurnOnCameraRequest(false) { ret ->
                                    meetingService.printLog("reject camera fromUuid: $uid ret: ${ret.code} msg: ${ret.msg}")
                                    // A nonzero code means the reply failed, while code 0 passes
                                    // silently.
                                    if (ret.code != 0) {
                                        CustomToast.show(activity, getString(R.string.ml_operate_fail),
                                                CustomToast.ToastPosition.CENTER)
                                    }
                                }
                            } catch (e: Exception) {
                                // Exceptions thrown synchronously by the reply call get the same
                                // failure toast.
                                CustomToast.show(activity, getString(R.string.ml_operate_fail),
                                        CustomToast.ToastPosition.CENTER)
                            }
                        }
                    },
                    getString(R.string.ml_open),
                    getString(R.string.ml_not_open))
            meetingService.mRequestOpenLocalVideoDialog?.show()
        }
    }
}
