/*
 * Collects string constants for action names and extra keys. The keys fall into init values
 * (token, uid, did), credentials (uid, pwd, auth), and device token plus heartbeat. A default
 * heartbeat integer sits beside them. The class is package-private, so only code in this package
 * can reach these values.
 */
package com.renvivex.library.mc.core;

class CoreConstants {

    public static final String ACTION_BIND = "com.renvivex.library.mc.inner.intent.BIND";
    public static final String ACTION_UNBIND = "com.renvivex.library.mc.inner.intent.UNBIND";
    public static final String ACTION_DISCONNECT = "com.renvivex.library.mc.inner.intent.DISCONNECT";
    public static final String ACTION_RECONNECT = "com.renvivex.library.mc.inner.intent.RECONNECT";
    public static final String ACTION_SET_HEARTBEAT = "com.renvivex.library.mc.inner.intent.SET_HEARTBEAT";

    public static final String EXTRA_INIT_TOKEN = "extra_init_token";
    public static final String EXTRA_INIT_UID = "extra_init_uid";
    public static final String EXTRA_INIT_DID = "extra_init_did";

    public static final String EXTRA_UID = "extra_uid";
    public static final String EXTRA_PWD = "extra_pwd";
    public static final String EXTRA_AUTH = "extra_auth";

    public static final String EXTRA_DEVICE_TOKEN = "extra_device_token";
    public static final String EXTRA_HEARTBEAT = "extra_heartbeat";

    /**
     * The unit is not stated here; RtmqBaseAdapter.setHeartbeat takes its argument in seconds.
     */
    public static final int DEFAULT_HEARTBEAT = 30;

    /**
     * Although this constructor is public, the class is package-private, so only code in this
     * package can create it.
     */
    public CoreConstants() {
    }
}
