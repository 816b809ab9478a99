package com.evrebex.synevel.screensharesdk.status;

/**
 * Wi-Fi state while joining the receiver's hotspot.
 */
public enum WifiStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
