package com.fenranor.sdk.ui.memberlist

internal class MemberListFragmentInitListener101(private val listener: MemberListFragmentInitListener10) :  () -> Unit {
    override fun invoke() {
        // false closes all speakers; this is the first callback given to the mute-speaker dialog.
        listener. fragment.mMemberListPresenter.openAllSpeaker(false)
    }
}
