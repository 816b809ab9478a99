/*
 * Wraps a native data-sending object whose handle is passed in as a long; createNativeInstance
 * returns that handle unchanged, and the send and release work is done in native code.
 */
package com.evrebex.synevel.crcp.byod.server;

import com.evrebex.synevel.common.NativeObject;

import java.io.Serializable;

public class DataSender extends NativeObject implements Serializable {

    public DataSender(long nativeObj) {
        super(nativeObj);
    }

    @Override
    public long createNativeInstance(Object... factoryParams) {
        // Unboxes the first factory argument, so that argument must be a non-null Long.
        return (Long) factoryParams[0];
    }

    /**
     * 发送数据
     * @param data data
     * @param dataLen dataLen
     */
    public native boolean sendData(byte[] data, int dataLen);

    /**
     * 释放本地资源
     */
    @Override
    public native void releaseNativeInstance();
}
