/*
 * Holds process-wide settings and connection flags as static fields that other code reads and
 * writes through plain getters and setters, with no instance ever created. The timeouts are public
 * and not final, so any caller can reassign them at runtime. The setters store values without
 * checking them.
 */
package com.evrebex.synevel.screensharesdk.common.config;

public class Config {
    public static final boolean OPEN_PIN_SERVER = false;
    public static int MAX_LOCAL_IP_CONNECT_TIMEOUT = 5000;
    public static int  MAX_SYNC_WIFI_TIMEOUT = 5000;
    public static int MAX_DIRECT_CONNECT_TIMEOUT = 5000;
    public static final String CRASH_LOG_FILE = "crash.log";

    /**
     * Stays 0 until setPlatform is called; getConnectedPlatform returns whatever was last stored
     * here.
     */
    private static int sPlatform;
    private static int sMaxWindowCount = 4;

    private static boolean sIsConnected;
    private static boolean sIsServerRegistered;

    private Config() {}

    public static boolean isConnected() {
        return sIsConnected;
    }

    public static int getMaxWindowCount() {
        return sMaxWindowCount;
    }

    /**
     * Any int is accepted, including zero or a negative count.
     */
    public static void setMaxWindowCount(int maxWindowCount) {
        sMaxWindowCount = maxWindowCount;
    }

    public static void setPlatform(int platform) {
        sPlatform = platform;
    }

    public static int getConnectedPlatform(){
        return sPlatform;
    }
    public static boolean isServerRegistered() {
        return sIsServerRegistered;
    }

    public static void setIsServerRegistered(boolean isServerRegistered) {
        sIsServerRegistered = isServerRegistered;
    }
    public static void setIsConnected(boolean isConnected) {
        sIsConnected = isConnected;
    }
}
