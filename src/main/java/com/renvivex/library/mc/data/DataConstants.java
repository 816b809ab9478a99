/*
 * Holds two string constants, a file name and a device-id key; the class cannot be instantiated.
 */
package com.renvivex.library.mc.data;

public class DataConstants {

    public static final String KEY_DEVICE_ID = "device_id";
    public static final String SP_FILE_NAME = "renvivex_message_center";

    private DataConstants() {
    }
}
