/*
 * Native-backed service that starts and stops a mirror audio client in one of two modes, built
 * from a Crcp and an audio source factory.
 */
package com.evrebex.synevel.crcp.audio.client;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class MirrorAudioClient extends Service {
    public static final int MODE_OCCUPY = 0;
    public static final int MODE_JOIN = 1;

    public interface IListener {
        void onStarted();
        void onError(int error, String ip);
        void onStopped();
    }

    public MirrorAudioClient(Crcp crcp, IAudioSourceFactory audioSourceFactory) {
        super(crcp, audioSourceFactory);
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    public static native String getServiceId();

    public native void setListener(IListener listener);
    /**
     * mode should be MODE_OCCUPY or MODE_JOIN; Java passes it on unchecked.
     */
    public native void start(int mode);
    public native void stop();
    @Override
    public native void releaseNativeInstance();
    @Override
    public long createNativeInstance(Object... args) {
        // args[0] must be the Crcp and args[1] the factory, the order the constructor hands to
        // super.
        return createNativeInstance((Crcp) args[0], (IAudioSourceFactory) args[1]);
    }
    private native long createNativeInstance(Crcp crcp, IAudioSourceFactory audioSourceFactory);
}
