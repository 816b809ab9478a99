/*
 * Callbacks for an outgoing connection, plus a checker that wraps a native handle to verify
 * safe-mode codes.
 */
package com.evrebex.synevel.crcp;

import com.evrebex.synevel.common.NativeObject;

public interface ConnectCallback {
    boolean isSafeModeNeeded();
    void requestSafeModeCode(SafeModeCodeChecker safeModeCodeChecker);
    void onConnected(String sessionId, String[] extraInfo);
    void onError(int errorCode, String errorMes);

    class SafeModeCodeChecker extends NativeObject {
        public SafeModeCodeChecker(long nativeHandle) {
            super(nativeHandle);
        }

        @Override
        public long createNativeInstance(Object... args) {
            // Returns the handle given to the constructor, so the checker adopts an existing
            // native object instead of creating one.
            return (long)args[0];
        }

        @Override
        public native void releaseNativeInstance();

        public native boolean check(int code);
    }
}
