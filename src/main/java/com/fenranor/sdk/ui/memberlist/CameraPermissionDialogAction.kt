/*
 * A callable object that can stand wherever a no-argument function is expected. It keeps one
 * dialog on the fragment's mRequestCameraPermissionDialog field, so repeated invocations reuse
 * that instance, and it passes itself to the confirm action.
 */
package com.fenranor.sdk.ui.memberlist

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog

// Creates the camera permission dialog on first use, then shows it.
internal class CameraPermissionDialogAction(val fragment: MemberListFragment) : (() -> Unit) {
    override fun invoke() {
        if (fragment.mRequestCameraPermissionDialog == null) {
            fragment.mRequestCameraPermissionDialog = TwoButtonDialog(
                fragment.context,
                fragment.context.getString(R.string.ml_title_no_camera_permission),
                fragment.context.getString(R.string.ml_subtext_no_camera_permission),
                DialogInfo.DialogType.MIC_AUDIO_PERMISSION,
                CameraPermissionConfirmAction(this),
                CameraPermissionCancelAction,
                fragment.context.getString(R.string.ml_float_permission_confirm),
                fragment.context.getString(R.string.ml_permission_cancel)
            )
        }
        // The safe call shows the cached dialog whether it was built just now or on an earlier
        // invocation.
        fragment.mRequestCameraPermissionDialog?.show()
    }
}
