/*
 * Wraps an already created native handle, taken from args[0] as a long, and forwards byte arrays
 * with a size and timestamp to native sendData, returning its boolean result.
 */
package com.evrebex.synevel.crcp.video.sender;

import com.evrebex.synevel.common.NativeObject;

public class DataSender extends NativeObject {
    public DataSender(long nativeInstance){
        super(nativeInstance);
    }

    public native boolean sendData(byte[] data, int size, long timestamp);

    @Override
    public native void releaseNativeInstance();

    @Override
    public long createNativeInstance(Object... args) {
        return (long)args[0];
    }
}
