/*
 * Native-backed Service that forwards each received event to the EventNotifyListener set by
 * setListener; getId returns the native service id, and creation takes the Crcp as params[0].
 */
package com.evrebex.synevel.crcp.notify.receiver;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class EventNotifyReceiver extends Service {
    public EventNotifyReceiver(Crcp crcp) {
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

    public native void setListener(EventNotifyListener listener);
}
