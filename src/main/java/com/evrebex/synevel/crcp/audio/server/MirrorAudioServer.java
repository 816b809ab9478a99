/*
 * Native-backed service that starts, pauses, resumes and stops mirror audio per remote id,
 * reporting through an IServerListener. It is built from a Crcp, with or without an audio sink
 * factory.
 */
package com.evrebex.synevel.crcp.audio.server;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

public class MirrorAudioServer extends Service {
    /**
     * Same values as MirrorAudioClient.MODE_OCCUPY and MODE_JOIN, 0 and 1.
     */
    public static final int OccpuyMode = 0;
    public static final int JoinMode = 1;

    public MirrorAudioServer(Crcp crcp) {
        super(crcp);
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    public static native String getServiceId();

    public MirrorAudioServer(Crcp crcp, IAudioSinkFactory audioSinkFactory) {
        super(crcp, audioSinkFactory);
    }

    public native void setListener(IServerListener listener);

    public native void start(String remote_id, int mode);
    public native boolean pause(String remote_id);
    public native boolean resume(String remote_id);
    public native void stop(String remote_id);

    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();
    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        IAudioSinkFactory audioSinkFactory = null;
        // Exactly two arguments means a factory was given; a single argument, the shape of the
        // one-argument constructor, leaves it null, and so does a null args[1].
        if (args.length == 2) {
            audioSinkFactory = (IAudioSinkFactory)args[1];
        }
        return createNativeInstance((Crcp)args[0], audioSinkFactory);
    }
    private native long createNativeInstance(Crcp crcp, IAudioSinkFactory audioSinkFactory);
}
