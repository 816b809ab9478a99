/*
 * Shows a confirm dialog with one checkbox when a view is clicked. The dialog is built once and
 * cached on the fragment. Confirm passes the checkbox state to MuteAllMicConfirmAction, which
 * reaches the presenter through this listener's fragment, and cancel does nothing.
 */
package com.fenranor.sdk.ui.memberlist

import android.view.View

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonOneCheckboxDialog

internal class MuteAllMicClickListener(val fragment: MemberListFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.mAllMuteMicDialog =
            fragment.mAllMuteMicDialog ?: TwoButtonOneCheckboxDialog(
                fragment. context,
                fragment. context.getString(R.string.ml_all_mute_mic_title),
                fragment. context.getString(R.string.ml_all_mute_mic_subText),
                DialogInfo.DialogType.ALL_MUTE_MIC,
                fragment. context. getString(R.string.ml_lock_self_unmute),
                fragment. mMemberListPresenter.unmuteSelfStatus,
                onConfirmCallback = MuteAllMicConfirmAction(this),
                onCancelCallback = MuteAllMicCancelAction)
        // The cached dialog keeps its old checkbox state, so it is resynced to the presenter's
        // current status before each show.
        fragment.mAllMuteMicDialog?.updateCheckState(fragment. mMemberListPresenter.unmuteSelfStatus)
        fragment.mAllMuteMicDialog?.show()
    }
}
