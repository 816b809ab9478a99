/*
 * Why a cast ended: END comes from server exit reason 0, INTERRUPT from reason 1.
 */
package com.evrebex.synevel.screensharesdk.media;

public enum MediaExitReason {
    EXIT_REASON_END, EXIT_REASON_INTERRUPT
}
