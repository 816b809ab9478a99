/*
 * Native-backed microphone request built from a handle; releaseNativeInstance frees it on the
 * native side.
 */
package com.evrebex.synevel.crcp.byod.server.mic;

import com.evrebex.synevel.common.NativeObject;

/**
 * A microphone request, delivered through IByodServerListener.onRequest.
 */
public class MicSession extends NativeObject {

    public MicSession(long handle) {
        super(handle);
    }

    @Override
    public native void releaseNativeInstance();

    @Override
    public long createNativeInstance(Object... args) {
        // args[0] must be a non-null Long handle.
        return (Long) args[0];
    }
}
