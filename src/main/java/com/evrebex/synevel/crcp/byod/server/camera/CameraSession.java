/*
 * Wraps a native camera session handle: it exposes the device info and id, is accepted with a
 * transport type, reports through an ICameraSessionListener, and can be stopped.
 */
package com.evrebex.synevel.crcp.byod.server.camera;

import com.evrebex.synevel.common.NativeObject;
import com.evrebex.synevel.crcp.byod.common.DeviceInfo;

public class CameraSession extends NativeObject {

    public CameraSession(long handle) {
        super(handle);
    }

    public native DeviceInfo getDeviceInfo();

    public native long id();

    public native void acceptRequest(int transport_type);

    public native void setListener(ICameraSessionListener listener);

    public native void stop();
    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();

    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        // Returns args[0] unboxed; null or a non-Long throws.
        return (Long)args[0];
    }
}
