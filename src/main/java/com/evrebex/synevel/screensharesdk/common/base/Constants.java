/*
 * Shared string keys for hotspot, NSD and PIN values, plus tags naming the file-share and
 * remote-control verification types.
 */
package com.evrebex.synevel.screensharesdk.common.base;

public class Constants {
    // hotspot常量
    public static final String HOTSPOT_SSID = "hotspotSsid";
    public static final String NSD_IS_CLOSE = "nsdIsClose";
    public static final String NSD_PASSWORD_KEY = "receiver_mgnt_metadata";
    public static final String PIN_CODE = "pin_code";

    public static final String VERIFY_FILE_SHARE = "file_share";
    public static final String VERIFY_REMOTE_CONTROL = "remote_control";
}
