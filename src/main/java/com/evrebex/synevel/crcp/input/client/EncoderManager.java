/*
 * Holds a native encoder-manager handle created by a parameterless native call, and returns
 * TouchEncoder wrappers around native encoder handles looked up by an os string.
 */
package com.evrebex.synevel.crcp.input.client;

import com.evrebex.synevel.common.NativeObject;

public class EncoderManager extends NativeObject {
    public EncoderManager() {
        super();
    }

    @Override
    public long createNativeInstance(Object... factoryParams) {
        return createNativeInstance();
    }

    private native long createNativeInstance();

    public TouchEncoder getEncoder(String os) {
        return new TouchEncoder(getNativeEncoder(os));
    }

    private native long getNativeEncoder(String os);

    @Override
    public native void releaseNativeInstance();
}
