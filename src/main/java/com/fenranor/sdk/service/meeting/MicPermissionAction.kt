/*
 * Builds the microphone permission dialog handed to service.requestOpenLocalAudio and keeps it in
 * mRequestMicPermissionDialog, so MicPermissionRequester can dismiss it before a new request.
 * Confirm either records the audio permission as wanted or opens the app settings, and cancel
 * resets the pending audio-open request.
 */
package com.fenranor.sdk.service.meeting

import android.Manifest

import androidx.fragment.app.FragmentActivity

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.model.user.LocalMediaStatus
import com.fenranor.sdk.permission.openAppDetailsSettings
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog
import com.fenranor.sdk.utils.PreferenceUtils

internal class MicPermissionAction(
    private val handler: MicPermissionRequester,
    private val status: LocalMediaStatus,
    private val curActivity: FragmentActivity
) : () -> Unit {
    override fun invoke() {
        // Only AUTO_OPEN gets its own subtitle; every other status shares the second text.
        val subTitle = if (status == LocalMediaStatus.AUTO_OPEN) {
            curActivity.getString(R.string.ml_subtext_auto_open_mic_permission)
        } else {
            curActivity.getString(R.string.ml_subtext_no_mic_permission)
        }
        handler.service.mRequestMicPermissionDialog = TwoButtonDialog(
            curActivity,
            curActivity.getString(R.string.ml_title_no_mic_permission),
            subTitle,
            DialogInfo.DialogType.MIC_AUDIO_PERMISSION,
            {
                // The stored flag records whether confirm was pressed before. The first press sets
                // it and puts RECORD_AUDIO into selfConfig.requestPermission. Every later press
                // opens the app details settings instead.
                if (PreferenceUtils.getBoolean("micPermission", false)) {
                    openAppDetailsSettings(curActivity)
                } else {
                    PreferenceUtils.setBoolean("micPermission", true)
                    handler.service.selfConfig.requestPermission = Manifest.permission.RECORD_AUDIO
                }
            },
            {
                // Cancelling sets requestOpenLocalAudio back to NORMAL.
                handler.service.selfConfig.requestOpenLocalAudio = LocalMediaStatus.NORMAL
            },
            curActivity.getString(R.string.ml_float_permission_confirm),
            curActivity.getString(R.string.ml_permission_cancel)
        )
        handler.service.mRequestMicPermissionDialog?.show()
    }
}
