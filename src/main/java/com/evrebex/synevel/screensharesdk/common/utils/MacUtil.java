package com.evrebex.synevel.screensharesdk.common.utils;

import android.text.TextUtils;

/**
 * Bluetooth MAC address check: six hex pairs split by ':' and not all zero.
 */
public class MacUtil {

    public static boolean isValidMac(String mac) {
        return !TextUtils.isEmpty(mac) && mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")
                && !"00:00:00:00:00:00".equals(mac);
    }
}
