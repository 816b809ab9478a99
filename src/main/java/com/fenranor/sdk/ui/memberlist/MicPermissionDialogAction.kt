/*
 * Shows the microphone permission prompt for the member list fragment. On the first invocation it
 * builds a two-button dialog from string resources and stores it on the fragment, so later
 * invocations reuse and re-show the same instance. Confirm goes to MicPermissionConfirmAction,
 * which receives this action to reach the fragment; cancel does nothing.
 */
package com.fenranor.sdk.ui.memberlist

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog

internal class MicPermissionDialogAction(val fragment: MemberListFragment) : () -> Unit {

    override fun invoke() {
        fragment. mRequestMicPermissionDialog =
            fragment. mRequestMicPermissionDialog ?: TwoButtonDialog(
                fragment. context,
                fragment. context.getString(R.string.ml_title_no_mic_permission),
                fragment. context.getString(R.string.ml_subtext_no_mic_permission),
                DialogInfo.DialogType.MIC_AUDIO_PERMISSION,
                MicPermissionConfirmAction(this),
                MicPermissionCancelAction,
                fragment. context.getString(R.string.ml_float_permission_confirm),
                fragment. context. getString(R.string.ml_permission_cancel))
        fragment.mRequestMicPermissionDialog?.show()
    }
}
