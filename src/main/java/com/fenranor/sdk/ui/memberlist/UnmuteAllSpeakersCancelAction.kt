/*
 * Cancel callback for the unmute-all-speakers dialog; invoking it does nothing.
 */
package com.fenranor.sdk.ui.memberlist

internal object UnmuteAllSpeakersCancelAction :  () -> Unit  {
    override fun invoke() {
    }
}
