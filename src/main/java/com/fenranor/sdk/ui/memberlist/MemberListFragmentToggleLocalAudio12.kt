package com.fenranor.sdk.ui.memberlist

/**
 * Empty cancel action for the mic-permission dialog.
 */
internal object MemberListFragmentToggleLocalAudio12 : () -> Unit {
    override fun invoke() {
    }
}
