/*
 * No-argument callback object with an empty invoke, so every call has no effect.
 */
package com.fenranor.sdk.ui.memberlist

internal object MemberListFragmentHandlerOperationItem16:  () -> Unit {
    override fun invoke() {
    }
}
