/*
 * Wraps an IVideoSourceFactory in a native object: the constructor passes the factory to
 * NativeObject, and createNativeInstance forwards args[0] untyped to the native overload.
 */
package com.evrebex.synevel.crcp.video.sender;

import com.evrebex.synevel.common.NativeObject;

public class VideoSourceHubFactoryStub extends NativeObject {

    @Override
    public long createNativeInstance(Object... args) {
        return createNativeInstance(args[0]);
    }

    private native long createNativeInstance(Object factory);

    public VideoSourceHubFactoryStub(IVideoSourceFactory factory) {
        super(factory);
    }

    @Override
    public native void releaseNativeInstance();
}
