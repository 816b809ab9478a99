/*
 * Outcome codes for a multi-connection attempt, including the fallback UNKNOWN.
 */
package com.evrebex.synevel.screensharesdk.status;

public enum MulStatus {
    FAIL_INFO_EMPTY, ALL_CONNECT_FAIL, UNKNOWN,

}
