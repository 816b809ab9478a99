/*
 * Native-backed Service for remote touch: setListener receives start, stop and error events, start
 * and stop act per session id, and getEncoder gives the TouchEncoder that sends finger points for
 * a session.
 */
package com.evrebex.synevel.crcp.input.client;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

/**
 * Sends touch input to the peer of a session.
 */
public class RemoteTouchClient extends Service {
    public RemoteTouchClient(Crcp crcp) {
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

    public TouchEncoder getEncoder(String sessionId) {
        // Each call wraps the native encoder handle for the session in a new TouchEncoder object.
        return new TouchEncoder(getNativeEncoder(sessionId));
    }

    private native long getNativeEncoder(String sessionId);

    public native void setListener(ITouchClientListener listener);

    public native void start(String sessionId);

    public native void stop(String sessionId);

    public native boolean isOldVersionRemote(String sessionId);
}
