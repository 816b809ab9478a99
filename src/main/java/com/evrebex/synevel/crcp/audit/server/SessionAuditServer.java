/*
 * Native-backed audit server that answers whether an ip is allowed and is told when a share from
 * that ip starts or stops, reporting to an IAuditServerListener.
 */
package com.evrebex.synevel.crcp.audit.server;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class SessionAuditServer extends Service {
    public SessionAuditServer(Crcp crcp) {
        super(crcp);
    }

    @Override
    public String getId() {
        return getServiceId();
    }
    public static native String getServiceId();

    public native void setListener(IAuditServerListener listener);
    public native boolean isAllowed(String ip);
    public native void onShareStarted(String ip);
    public native void onShareStopped(String ip);
    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();
    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        // Reads only args[0], which must be a Crcp, the single argument the constructor hands to
        // super.
        return createNativeInstance((Crcp) args[0]);
    }
    public native long createNativeInstance(Crcp crcp);
}
