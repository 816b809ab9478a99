/*
 * Constants shared across the message center: action names with their extra keys, manifest
 * meta-data names, stored-value keys and JNI log levels. Each action string sits above the extra
 * keys of its group.
 */
package com.renvivex.library.mc.common;

/**
 * 消息中心的常量类
 */
public class RenvivexMessageCenterConstants {

    /**
     * All action names share the com.renvivex.library.mc.intent prefix.
     */
    public static final String ACTION_CONNECTION_CHANGED = "com.renvivex.library.mc.intent.CONNECTION_CHANGED";
    public static final String EXTRA_IS_CONNECTED = "extra_is_connected";

    public static final String ACTION_DATA_RECEIVED = "com.renvivex.library.mc.intent.DATA_RECEIVED";
    public static final String EXTRA_DATA_RECEIVED = "extra_data_received";
    public static final String EXTRA_TOPIC_RECEIVED = "extra_topic_received";
    public static final String EXTRA_TRACE_ID_RECEIVED = "extra_trace_id_received";

    public static final String ACTION_BIND = "com.renvivex.library.mc.intent.BIND";
    public static final String EXTRA_BIND_RESULT = "extra_bind_result";

    public static final String ACTION_UNBIND = "com.renvivex.library.mc.intent.UNBIND";
    public static final String EXTRA_UNBIND_RESULT = "extra_unbind_result";

    public static final String ACTION_UNCAUGHT_EXCEPTION = "com.renvivex.library.mc.intent.UNCAUGHT_EXCEPTION";
    public static final String EXTRA_UNCAUGHT_EXCEPTION = "extra_uncaught_exception";

    public static final String ACTION_JNI_LOG_RECEIVED = "com.renvivex.library.mc.intent.JNI_LOG_RECEIVED";
    public static final String EXTRA_JNI_LOG_CONTENT = "extra_jni_log_content";
    public static final String EXTRA_JNI_LOG_LEVEL = "extra_jni_log_level";

    /**
     * Names of manifest meta-data entries, the kind of key Utils.getMetaData looks up in the
     * application's meta-data bundle.
     */
    public static final String META_DATA_NAME_APP_ID = "RENVIVEX_MC_APP_ID";
    public static final String META_DATA_NAME_DOMAIN = "RENVIVEX_MC_DOMAIN";
    public static final String META_DATA_NAME_RAW_DATA = "RENVIVEX_MC_RAW_DATA";
    public static final String META_DATA_NAME_EXTRAS = "RENVIVEX_MC_EXTRAS";

    /**
     * These keys are separate from DataConstants.KEY_DEVICE_ID, which is the key Utils.getDeviceId
     * uses for storage.
     */
    public static final String KEY_DEVICE_ID = "DEVICE_ID";
    public static final String KEY_DEVICE_TOKEN = "DEVICE_TOKEN";

    public static final String KEY_INIT_UID = "INIT_UID";
    public static final String KEY_INIT_DID = "INIT_DID";
    public static final String KEY_INIT_TOKEN = "INIT_TOKEN";

    public static final String KEY_SILENCE_UNCAUGHT_EXCEPTION ="SILENCE_UNCAUGHT_EXCEPTION";

    /**
     * Levels rise by one from DEBUG to FATAL, so a numeric comparison orders them by severity.
     */
    public static final int JNI_LOG_LEVEL_DEBUG = 0;
    public static final int JNI_LOG_LEVEL_INFO = 1;
    public static final int JNI_LOG_LEVEL_WARN = 2;
    public static final int JNI_LOG_LEVEL_ERROR = 3;
    public static final int JNI_LOG_LEVEL_FATAL = 4;
}
