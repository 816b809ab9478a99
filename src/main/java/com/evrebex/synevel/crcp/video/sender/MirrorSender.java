/*
 * Ties a Crcp-backed Service to a native sending instance built from either a plain
 * IVideoSourceFactory or a VideoSourceHubFactoryStub. The two constructors pass the same pair to
 * Service, and createNativeInstance dispatches on the factory's runtime type to the matching
 * native overload. Playback to one or several targets, window control, teardown and multicast are
 * native calls, with events reaching the VideoSenderListener.
 */
package com.evrebex.synevel.crcp.video.sender;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class MirrorSender extends Service {
    public static final int OCCUPY = 0;
    public static final int JOIN = 1;

    private static final String TAG = "MirrorSender";

    @Override
    public long createNativeInstance(Object... args) {
        Crcp crcp = (Crcp) args[0];

        Object second = args[1];
        // IVideoSourceFactory is tested first, so an object matching both types takes the first
        // branch. A null second argument matches neither and reaches the IllegalArgumentException.
        if (second instanceof IVideoSourceFactory) {
            return createNativeInstance(crcp, (IVideoSourceFactory) second);
        } else if (second instanceof VideoSourceHubFactoryStub) {
            return createNativeInstance(crcp, (VideoSourceHubFactoryStub) second);
        }

        throw new IllegalArgumentException(
                "factory must be instanceof IVideoSourceFactory of VIdeoSourceHubFactoryStub");
    }

    private native long createNativeInstance(Crcp crcp, IVideoSourceFactory factory);

    private native long createNativeInstance(Crcp crcp, VideoSourceHubFactoryStub factory);

    @Override
    public String getId() {
        return getServiceId();
    }

    public static native String getServiceId();

    public MirrorSender(Crcp crcp, IVideoSourceFactory factory) {
        super(crcp, factory);
    }

    public MirrorSender(Crcp crcp, VideoSourceHubFactoryStub factory) {
        super(crcp, factory);
    }

    /**
     * One overload takes a single target and the other an array, both with one port.
     */
    public native void play(String hiko, int port);

    public native void play(String[] hikoes, int port);

    public native void keepAspectRatio(boolean keep);

    public native void showWindow();

    public native void hideWindow();

    public native void teardown();

    public native void setListener(VideoSenderListener listener);

    public native void enableMultiCast();

    @Deprecated
    public static String getServiceName() {
        return getServiceId();
    }

    @Override
    public native void releaseNativeInstance();
}
