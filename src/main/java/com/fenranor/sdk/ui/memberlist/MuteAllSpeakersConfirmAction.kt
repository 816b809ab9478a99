/*
 * Confirm callback that calls the presenter's openAllSpeaker with false, reaching it through the
 * listener's fragment.
 */
package com.fenranor.sdk.ui.memberlist

internal class MuteAllSpeakersConfirmAction(private val listener: MuteAllSpeakersClickListener) :  () -> Unit {
    override fun invoke() {
        listener. fragment.mMemberListPresenter.openAllSpeaker(false)
    }
}
