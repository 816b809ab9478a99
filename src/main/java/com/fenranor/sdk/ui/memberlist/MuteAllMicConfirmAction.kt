package com.fenranor.sdk.ui.memberlist

/**
 * Receives the lock-self-unmute checkbox state from the mute-all-mic dialog.
 */
internal class MuteAllMicConfirmAction(private val listener: MuteAllMicClickListener) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // A checked box locks self-unmute, so mics stay closed
        listener.fragment.mMemberListPresenter.openAllMic(!checked)
    }
}
