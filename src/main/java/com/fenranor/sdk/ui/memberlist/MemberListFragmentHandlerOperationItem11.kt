/*
 * A no-argument callback object whose invoke body is empty, so calling it changes nothing.
 */
package com.fenranor.sdk.ui.memberlist

internal object MemberListFragmentHandlerOperationItem11 : () -> Unit {
    override fun invoke() {
    }
}
