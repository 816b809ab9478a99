/*
 * Passes reachability changes to native code: each onReachableChanged call goes unchanged to a
 * native method, together with the long handle given at construction.
 */
package altalor.com.fenranor.maxme.implement;

public class MaxNetworkReachableHandler implements MaxNetworkReachable.IReachableListener {

    private final long nativeSource;

    public MaxNetworkReachableHandler(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    @Override
    public void onReachableChanged(int nowReachableType, int oldReachableType) {
        nativeOnReachableChanged(nativeSource, nowReachableType, oldReachableType);
    }

    private native void nativeOnReachableChanged(long nativeSource, int nowReachableType, int oldReachableType);
}
