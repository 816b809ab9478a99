/*
 * Shows the main-venue unmute prompt as a no-argument function over a MeetingService. It replaces
 * the dialog held in mMainVenueRequestOpenLocalAudioDialog with a new TwoButtonOneCheckboxDialog
 * on the current activity and shows it. Both callbacks clear that field, and the one that takes
 * the checkbox state writes NORMAL_OPEN requests into selfConfig.
 */
package com.fenranor.sdk.service.meeting

import androidx.fragment.app.FragmentActivity
import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.model.user.LocalMediaStatus
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonOneCheckboxDialog

// Action handling main venue request to open audio, extracted from MeetingService
internal class MainVenueOpenAudioDialogAction(
        private val meetingService: MeetingService,
        private val videoEnable: Boolean
) : () -> Unit {
    override fun invoke() {
        // 先关闭可能弹出的窗口
        meetingService.mMainVenueRequestOpenLocalAudioDialog?.dismiss()
        // If the result is null or not a FragmentActivity, the block is skipped, so nothing is
        // shown after the earlier dismiss.
        val activity = meetingService.appInfo.mCurrentActivity.get() as? FragmentActivity
        activity?.run {
            meetingService.printLog("currentActivity showMainVenueOpenAudioDialog: $activity ")
            meetingService.mMainVenueRequestOpenLocalAudioDialog = TwoButtonOneCheckboxDialog(
                    activity,
                    "",
                    getString(R.string.ml_host_set_main_venue_operation_info),
                    DialogInfo.DialogType.MAIN_VENUE,
                    getString(R.string.ml_checkboxtext_open_camera),
                    false,
                    getString(R.string.ml_unmute_audio),
                    getString(R.string.ml_later),
                    { isChecked ->
                        if (!videoEnable && isChecked) {
                            // Video is requested only if it was off when the action was built;
                            // with videoEnable=true and the box ticked, only the audio request
                            // changes.
                            meetingService.selfConfig.requestOpenLocalVideo = LocalMediaStatus.NORMAL_OPEN
                        }
                        meetingService.selfConfig.requestOpenLocalAudio = LocalMediaStatus.NORMAL_OPEN
                        // Clearing the field means the next invoke has no answered dialog to
                        // dismiss.
                        meetingService.mMainVenueRequestOpenLocalAudioDialog = null
                    },
                    { meetingService.mMainVenueRequestOpenLocalAudioDialog = null },
                    !videoEnable
            )
            meetingService.mMainVenueRequestOpenLocalAudioDialog?.show()
        }
    }
}
