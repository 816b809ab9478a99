/*
 * Native-backed Service that publishes this device's key/value properties with setProperty and
 * reads a peer's properties or DeviceInfo by session id; its id is the native getServiceId.
 */
package com.evrebex.synevel.crcp.info;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

/**
 * Offers this device's properties to the peer and reads the peer's properties of a session.
 */
public class DeviceInfoOffer extends Service {
    public DeviceInfoOffer(Crcp crcp) {
        super(crcp);
    }

    public static native String getServiceId();

    @Override
    public long createNativeInstance(Object... params) {
        // params[0] must be the Crcp, or the cast throws ClassCastException.
        return createNativeInstance((Crcp) params[0]);
    }

    @Override
    public native void releaseNativeInstance();

    @Override
    public String getId() {
        return getServiceId();
    }

    private native long createNativeInstance(Crcp crcp);

    public native boolean setProperty(String key, String value);

    public native String getProperty(String sessionId, String key);

    public native DeviceInfo getDeviceInfo(String sessionId);
}
