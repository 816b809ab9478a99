/*
 * Builds the camera permission dialog handed to service.requestOpenLocalVideo and keeps it in
 * mRequestVideoPermissionDialog, so CameraPermissionRequester can dismiss it before a new request.
 * Confirm either records the camera permission as wanted or opens the app settings, and cancel
 * resets the pending video-open request.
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

internal class CameraPermissionAction(
    private val handler: CameraPermissionRequester,
    private val status: LocalMediaStatus,
    private val curActivity: FragmentActivity
) : () -> Unit {
    override fun invoke() {
        // Only AUTO_OPEN gets its own subtitle; every other status shares the second text.
        val subTitle = if (status == LocalMediaStatus.AUTO_OPEN) {
            curActivity.getString(R.string.ml_subtext_auto_open_camera_permission)
        } else {
            curActivity.getString(R.string.ml_subtext_no_camera_permission)
        }
        handler.service.mRequestVideoPermissionDialog = TwoButtonDialog(
            curActivity,
            curActivity.getString(R.string.ml_title_no_camera_permission),
            subTitle,
            DialogInfo.DialogType.MIC_AUDIO_PERMISSION,
            {
                // The stored flag records whether confirm was pressed before. The first press sets
                // it and puts the camera permission into selfConfig.requestPermission. Every later
                // press opens the app details settings instead.
                if (PreferenceUtils.getBoolean("cameraPermission", false)) {
                    openAppDetailsSettings(curActivity)
                } else {
                    PreferenceUtils.setBoolean("cameraPermission", true)
                    handler.service.selfConfig.requestPermission = Manifest.permission.CAMERA
                }
            },
            {
                // Cancelling sets requestOpenLocalVideo back to NORMAL.
                handler.service.selfConfig.requestOpenLocalVideo = LocalMediaStatus.NORMAL
            },
            curActivity.getString(R.string.ml_float_permission_confirm),
            curActivity.getString(R.string.ml_permission_cancel)
        )
        handler.service.mRequestVideoPermissionDialog?.show()
    }
}
