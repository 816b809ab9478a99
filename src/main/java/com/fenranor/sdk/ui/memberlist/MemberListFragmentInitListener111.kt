package com.fenranor.sdk.ui.memberlist

internal class MemberListFragmentInitListener111 (private val listener: MemberListFragmentInitListener11) : () -> Unit {
    override fun invoke() {
        // true opens all speakers, the opposite of MemberListFragmentInitListener101, which passes
        // false.
        listener.fragment.mMemberListPresenter.openAllSpeaker(true)
    }
}
