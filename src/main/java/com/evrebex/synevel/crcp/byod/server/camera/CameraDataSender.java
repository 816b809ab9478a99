/*
 * Wraps a native handle that a camera source uses to send timestamped data buffers, with sendData
 * returning the native result.
 */
package com.evrebex.synevel.crcp.byod.server.camera;

import com.evrebex.synevel.common.NativeObject;

import java.io.Serializable;

public class CameraDataSender extends NativeObject implements Serializable {

    public CameraDataSender(long handle) {
        super(handle);
    }

    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        // args[0] must be a non-null Long.
        return (Long)args[0];
    }

    public native boolean sendData(byte[] data, int size, long timestamp);
    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();
}
