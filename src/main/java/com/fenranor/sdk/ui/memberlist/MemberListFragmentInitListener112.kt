package com.fenranor.sdk.ui.memberlist

/**
 * Empty second callback for the unmute-speaker dialog; it adds no action.
 */
internal object MemberListFragmentInitListener112 :  () -> Unit  {
    override fun invoke() {
    }
}
