/*
 * Provides a no-argument callback whose invocation has no effect at all.
 */
package com.fenranor.sdk.ui.memberlist

internal object CameraPermissionCancelAction : () -> Unit {
    override fun invoke() {
    }
}
