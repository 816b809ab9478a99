/*
 * Lists the platform type strings a participant may report, with two checks that classify them.
 */
package com.fenranor.sdk.model.meeting

object PlatformType {
    const val BOARD = "board"
    const val MOBILE = "mobile"
    const val PSTN = "pstn"
    const val PAD = "pad"
    const val PC = "pc"
    const val H323 = "h323"
    const val SIP = "sip"
    const val APPLET = "applet"
    const val BROWSER = "browser"

    /**
     * Exact, case-sensitive match, so "Mobile" gives false.
     */
    fun isMob(platformType: String): Boolean {
        return platformType == MOBILE
    }

    /**
     * Case-insensitive; only board, sip, pstn and h323 count, so "SIP" is true and pc is false.
     */
    fun isDevicePlatform(platformType: String): Boolean {
        return platformType.equals(BOARD, true)
                || platformType.equals(SIP, true)
                || platformType.equals(PSTN, true)
                || platformType.equals(H323, true)
    }
}
