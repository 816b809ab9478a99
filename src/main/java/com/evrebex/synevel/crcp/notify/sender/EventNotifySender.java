/*
 * Wraps a native event-notification service. createNativeInstance takes the Crcp from the first
 * varargs element and hands it to the private native overload, and sendEvent passes an event
 * string with its data to native code.
 */
package com.evrebex.synevel.crcp.notify.sender;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class EventNotifySender extends Service {
    public EventNotifySender(Crcp crcp) {
        super(crcp);
    }

    public static native String getServiceId();
    @Override
    public long createNativeInstance(Object... params) {
        return createNativeInstance((Crcp) params[0]);
    }

    @Override
    public native void releaseNativeInstance();

    @Override
    public String getId() {
        return getServiceId();
    }

    private native long createNativeInstance(Crcp crcp);

    public native boolean sendEvent(String event, String data);
}
