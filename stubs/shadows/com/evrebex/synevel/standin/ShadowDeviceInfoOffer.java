// Stand-in for the natives of com.evrebex.synevel.crcp.info.DeviceInfoOffer (libcrcp_bundle): properties both ways.
package com.evrebex.synevel.standin;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.info.DeviceInfo;
import com.evrebex.synevel.crcp.info.DeviceInfoOffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(DeviceInfoOffer.class)
public class ShadowDeviceInfoOffer {
    /** This phone's offered properties; every receiver connected now or later sees them. */
    final Map<String, String> properties = new ConcurrentHashMap<>();

    @Implementation
    protected boolean setProperty(String key, String value) {
        properties.put(key, value);
        for (Receiver receiver : Links.SESSIONS.values()) {
            receiver.offer(key, value);
        }
        return true;
    }

    /** The receiver's property; "" when the session is gone or the receiver has no such property. */
    @Implementation
    protected String getProperty(String sessionId, String key) {
        Receiver receiver = Links.receiver(sessionId);
        String value = receiver == null ? null : receiver.property(key);
        return value == null ? "" : value;
    }

    @Implementation
    protected DeviceInfo getDeviceInfo(String sessionId) {
        Receiver receiver = Links.receiver(sessionId);
        return receiver == null ? null : new DeviceInfo(receiver.property("deviceName"));
    }
}
