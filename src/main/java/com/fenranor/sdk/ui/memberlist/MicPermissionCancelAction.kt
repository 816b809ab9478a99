/*
 * Passed as the microphone permission dialog's cancel callback; invoking it does nothing.
 */
package com.fenranor.sdk.ui.memberlist

internal object MicPermissionCancelAction : () -> Unit {
    override fun invoke() {
    }
}
