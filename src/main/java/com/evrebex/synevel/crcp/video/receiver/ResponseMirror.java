/*
 * Wraps an existing native handle that is answered exactly once through notify, which validates
 * the code before forwarding it with the sink and sizes to native response. The synchronized
 * one-shot flag makes a second call throw, even from another thread.
 */
package com.evrebex.synevel.crcp.video.receiver;

import com.evrebex.synevel.common.NativeObject;

public class ResponseMirror extends NativeObject {
    public static final int kMaxErrorCode = -1100;
    public static final int kMinErrorCode = -1200;

    private boolean mHasNotified = false;

    public ResponseMirror(long nativeInstance) {
        super(nativeInstance);
    }

    @Override
    public long createNativeInstance(Object... args) {
        return (long) args[0];
    }

    public synchronized void notify(int code, IVideoSink sink, int size, int max_size) {
        if (mHasNotified) {
            throw new IllegalStateException("Notify has been called");
        }

        // The flag is set before the code check, so a call rejected for its code still uses up the
        // single allowed notify.
        mHasNotified = true;

        // Accepts 0 or any value from -1200 to -1100 inclusive: -1150 passes, while -1000 and
        // -1201 throw.
        if (code != 0 && (code < kMinErrorCode || code > kMaxErrorCode)) {
            throw new IllegalArgumentException(
                    "error code must be ErrorCode.SUCCESS or between -1200 and -1100");
        }

        response(code, sink, size, max_size);
    }

    private native void response(int code, IVideoSink sink, int size, int max_size);

    @Override
    public native void releaseNativeInstance();
}
