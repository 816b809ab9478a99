/*
 * Kicks one member through the fragment's presenter, passing the member's uid and the caller's
 * checked flag unchanged.
 */
package com.fenranor.sdk.ui.memberlist

import com.fenranor.sdk.model.meeting.MeetingMember

internal class KickMemberAction(
    private val member: MeetingMember,
    private val fragment: MemberListFragment,
    private val resId: Int
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        fragment.mMemberListPresenter.kickMember(member.uid, checked)
    }
}
