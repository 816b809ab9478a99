/*
 * Makes one member the main venue by passing its uid and true to the fragment's presenter.
 */
package com.fenranor.sdk.ui.memberlist

import com.fenranor.sdk.model.meeting.MeetingMember

internal class SetMainVenueAction(
    private val member: MeetingMember,
    private val fragment: MemberListFragment,
    private val resId: Int
) : () -> Unit {

    override fun invoke() {
        fragment.mMemberListPresenter.setMainVenue(member.uid, true)
    }
}
