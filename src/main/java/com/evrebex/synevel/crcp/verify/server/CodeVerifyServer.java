/*
 * Ties a Crcp-backed Service to a native instance whose server-side settings are changed through
 * native setters. These cover the risky-operation list, a length, a valid time, a timeout and a
 * listener, and isOperationAllowed queries the native side for a given remote.
 */
package com.evrebex.synevel.crcp.verify.server;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class CodeVerifyServer extends Service {

    @Override
    public long createNativeInstance(Object... args) {
        // Element zero must be the Crcp passed to Service by the constructor; the cast fails with
        // ClassCastException otherwise.
        return createNativeInstance((Crcp) args[0]);
    }

    private native long createNativeInstance(Crcp crcp);

    @Override
    public String getId() {
        // Delegates to the static native id, shared by every instance of this class.
        return getServiceId();
    }

    public static native String getServiceId();

    public CodeVerifyServer(Crcp crcp) {
        super(crcp);
    }

    public native void changeRiskyOperations(String[] operations);

    public native boolean isOperationAllowed(String remote, String operation);

    public native void changeLength(int length);

    public native void changeValidTime(int seconds);

    public native void changeTimeout(int seconds);

    public native void setListener(IVerifyServerListener listener);

    @Override
    public native void releaseNativeInstance();
}
