/*
 * Cancel callback for the mute-all-mic dialog; it never calls the presenter.
 */
package com.fenranor.sdk.ui.memberlist

internal object MuteAllMicCancelAction : () -> Unit {
    override fun invoke() {
    }
}
