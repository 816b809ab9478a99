/*
 * Ties a Crcp-backed Service to a native instance and exposes client operations as native calls
 * that each take a remote identifier string. The listener given to setListener is handed to native
 * code, and the timeout and check outcomes are reported through IVerifyClientListener.
 */
package com.evrebex.synevel.crcp.verify.client;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class CodeVerifyClient extends Service {

    @Override
    public long createNativeInstance(Object... args) {
        // Expects the Crcp that the constructor hands to Service as element zero; a missing or
        // differently typed element throws before the private native overload runs.
        return createNativeInstance((Crcp) args[0]);
    }

    private native long createNativeInstance(Crcp crcp);

    @Override
    public String getId() {
        // Returns the static service id, so every CodeVerifyClient instance reports the same id.
        return getServiceId();
    }

    public static native String getServiceId();

    public CodeVerifyClient(Crcp crcp) {
        super(crcp);
    }

    public native int getLength(String remote);

    public native boolean apply(String remote, String operation);

    public native void abandon(String remote);

    public native void setListener(IVerifyClientListener listener);

    public native void check(String remote, String code);

    @Override
    public native void releaseNativeInstance();
}
