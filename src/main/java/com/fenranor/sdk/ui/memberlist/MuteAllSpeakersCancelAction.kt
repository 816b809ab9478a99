/*
 * Cancel callback for the mute-all-speakers dialog; it performs no action whatsoever.
 */
package com.fenranor.sdk.ui.memberlist

internal object MuteAllSpeakersCancelAction: () -> Unit {
    override fun invoke() {
    }
}
