/*
 * Base class pairing a Java object with a native instance handle that subclasses create and
 * release.
 */
package com.evrebex.synevel.common;

public abstract class NativeObject {
    private static final String TAG = "NativeObject";

    private long instance = 0;
    private long member = 0;

    public NativeObject(Object...args) {
        // The subclass override runs here, before the subclass's own field initializers.
        instance = createNativeInstance(args);
    }

    public abstract long createNativeInstance(Object...args);
    public abstract void releaseNativeInstance();

    public final void release() {
        if (instance != 0) {
            releaseNativeInstance();
            instance = 0;
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        release();
    }
}
