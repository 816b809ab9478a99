/*
 * Shows a two-button confirm dialog for unmuting all speakers when a view is clicked. The first
 * click builds the dialog from string resources and caches it on the fragment, so later clicks
 * re-show the same instance; cancel does nothing.
 */
package com.fenranor.sdk.ui.memberlist

import android.view.View

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog

internal class UnmuteAllSpeakersClickListener(val fragment: MemberListFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment. mAllUnMuteSpeakerDialog = fragment. mAllUnMuteSpeakerDialog
            ?: TwoButtonDialog(
                fragment. context,
                fragment. context.getString(R.string.ml_unmute_speaker_title),
                fragment. context.getString(R.string.ml_unmute_speaker_subText),
                DialogInfo.DialogType.ALL_UNMUTE_SPEAKER,
                UnmuteAllSpeakersConfirmAction(this),
                UnmuteAllSpeakersCancelAction)
        fragment. mAllUnMuteSpeakerDialog?.show()
    }
}
