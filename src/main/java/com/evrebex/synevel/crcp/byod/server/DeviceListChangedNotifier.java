/*
 * Wraps a native handle that a camera source manager receives through setDeviceListChangedHandler;
 * notify passes the current DeviceInfo array to native code.
 */
package com.evrebex.synevel.crcp.byod.server;

import com.evrebex.synevel.common.NativeObject;
import com.evrebex.synevel.crcp.byod.common.DeviceInfo;

public class DeviceListChangedNotifier extends NativeObject {

    public DeviceListChangedNotifier(long handle) {
        super(handle);
    }

    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        // The handle is args[0] unboxed.
        return (Long)args[0];
    }

    public native void notify(DeviceInfo[] deviceList);
    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();
}
