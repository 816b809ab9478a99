/*
 * Native-backed audit client that, per ip, applies to share, checks for session audit support, and
 * locks or unlocks, reporting to an IAuditClientListener.
 */
package com.evrebex.synevel.crcp.audit.client;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class SessionAuditClient extends Service {
    public SessionAuditClient(Crcp crcp) {
        super(crcp);
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    public static native String getServiceId();
    public native void setListener(IAuditClientListener listener);
    public native boolean applyForShare(String ip);
    public native boolean supportSessionAudit(String ip);
    public native boolean lock(String ip);
    public native boolean unlock(String ip);
    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();
    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        // Only args[0] is read and cast to Crcp; it forwards to the native overload, which is
        // public here.
        return createNativeInstance((Crcp) args[0]);
    }
    public native long createNativeInstance(Crcp crcp);
}
