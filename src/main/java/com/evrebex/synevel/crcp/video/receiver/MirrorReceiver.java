/*
 * Ties a Crcp-backed Service to a native receiving instance built from a list of encoder names and
 * a multicast flag. Per-remote control calls such as play, key-frame request, aspect, frame rate
 * and teardown are native, and events reach the VideoReceiverListener given to setListener.
 */
package com.evrebex.synevel.crcp.video.receiver;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class MirrorReceiver extends Service {
    public static final int OCCUPY = 0;
    public static final int JOIN = 1;

    @Override
    public long createNativeInstance(Object... args) {
        // Unpacks the arguments in the order the constructor gives them to Service: Crcp, encoder
        // array, then a Boolean that is unboxed for the native call.
        return createNativeInstance((Crcp) args[0], (String[]) args[1], (Boolean) args[2]);
    }

    private native long createNativeInstance(Crcp crcp, String[] encoders, boolean bInMultiCastMode);

    @Override
    public String getId() {
        return getServiceId();
    }

    public static native String getServiceId();

    public MirrorReceiver(Crcp crcp, String[] encoders) {
        // Multicast mode defaults to false.
        this(crcp, encoders, false);
    }

    public MirrorReceiver(Crcp crcp, String[] encoders, boolean bInMultiCastMode) {
        super(crcp, encoders, bInMultiCastMode);
    }

    public native void playFrom(String remote, int port);

    public native void requestKeyFrameFrom(String remote);

    public native void notifyAspectFrom(String remote, int width, int height);

    public native void changeFrameRate(String remote, int rate);

    public native void teardownFrom(String remote);

    public native void setListener(VideoReceiverListener listener);

    @Deprecated
    public static String getServiceName() {
        return getServiceId();
    }

    @Override
    public native void releaseNativeInstance();
}
