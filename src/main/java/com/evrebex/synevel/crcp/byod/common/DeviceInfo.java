package com.evrebex.synevel.crcp.byod.common;

/**
 * A camera or microphone the BYOD server lists; the native library fills it.
 */
public class DeviceInfo {
}
