package com.evrebex.synevel.crcp.info;

/**
 * Device facts a peer offered in its session (built by the native library).
 */
public class DeviceInfo {
    private final String mDeviceName;

    public DeviceInfo(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
