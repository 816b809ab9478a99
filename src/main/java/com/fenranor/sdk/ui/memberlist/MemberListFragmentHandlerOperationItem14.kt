/*
 * Singleton no-argument callback; invoking it runs an empty body and changes no state.
 */
package com.fenranor.sdk.ui.memberlist

internal object MemberListFragmentHandlerOperationItem14: () -> Unit {
    override fun invoke() {
    }
}
