package com.fenranor.sdk.ui.memberlist

/**
 * Empty cancel action for the camera-permission dialog.
 */
internal object MemberListFragmentToggleLocalVideo12 : () -> Unit {
    override fun invoke() {
    }
}
