package com.fenranor.sdk.ui.memberlist

internal class UnmuteAllSpeakersConfirmAction (private val listener: UnmuteAllSpeakersClickListener) : () -> Unit {
    override fun invoke() {
        // true opens all speakers, the opposite of MuteAllSpeakersConfirmAction, which passes
        // false.
        listener.fragment.mMemberListPresenter.openAllSpeaker(true)
    }
}
