/*
 * Wraps a native handle through which a start request from IServerListener.requestStart is
 * answered; setResponse sends a result code, with RESULT_ALLOW the only code defined here.
 */
package com.evrebex.synevel.crcp.audio.server;

import com.evrebex.synevel.common.NativeObject;

public class Response extends NativeObject {
    public static final int RESULT_ALLOW = 0;

    public Response(long handle) {
        super(handle);
    }

    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        return (Long)args[0];
    }
    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();

    public native void setResponse(int result);
}
