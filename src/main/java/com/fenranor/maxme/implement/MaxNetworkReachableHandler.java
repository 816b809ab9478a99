/*
 * Forwards each reachability change to native code, passing both type codes together with the
 * native handle fixed at construction.
 */
package com.fenranor.maxme.implement;

public class MaxNetworkReachableHandler implements MaxNetworkReachable.IReachableListener {
    private final long nativeSource;

    public MaxNetworkReachableHandler(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    private native void nativeOnReachableChanged(long nativeSource, int currentType, int previousType);

    @Override
    public void onReachableChanged(int currentType, int previousType) {
        nativeOnReachableChanged(nativeSource, currentType, previousType);
    }
}
