/*
 * Wraps a native handle given to a camera source through setErrorNotifier; occurError signals an
 * error with no code or message.
 */
package com.evrebex.synevel.crcp.byod.server;

import com.evrebex.synevel.common.NativeObject;

public class ErrorNotifier extends NativeObject {
    public ErrorNotifier(long handle) {
        super(handle);
    }

    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        return (Long)args[0];
    }

    public native void occurError();
    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();
}
