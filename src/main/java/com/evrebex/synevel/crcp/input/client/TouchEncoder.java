package com.evrebex.synevel.crcp.input.client;

import com.evrebex.synevel.common.NativeObject;

/**
 * Encodes multi-touch points for the peer; the handle comes from the native side.
 */
public class TouchEncoder extends NativeObject {
    public TouchEncoder(long handle) {
        super(handle);
    }

    @Override
    public long createNativeInstance(Object... args) {
        return (Long) args[0];
    }

    @Override
    public native void releaseNativeInstance();

    public native void reset();

    public native void absPointDownMT(float x, float y, int finger);

    public native void absPointMoveMT(float x, float y, int finger);

    public native void absPointUpMT(float x, float y, int finger);
}
