/*
 * Native-backed Service for remote playback: sendMediaShowCommand names the item by ip, port, uri,
 * name and type, and the other commands start, pause, seek by progress, set volume or exit;
 * outcomes come back through the MediaPlaySenderListener given to setListener.
 */
package com.evrebex.synevel.crcp.media.sender;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

/**
 * 向接收端发送音视频播放指令。
 */
public class MediaPlaySender extends Service {

    public MediaPlaySender(Crcp crcp) {
        super(crcp);
    }

    public static native String getServiceId();

    public native void setListener(MediaPlaySenderListener listener);

    public native void sendMediaShowCommand(String ip, int port, String uri, String name, int type);

    public native void sendMediaStartCommand();

    public native void sendMediaPauseCommand();

    public native void sendMediaProgressCommand(double progress);

    public native void sendChangeVolumeCommand(int volume);

    public native void sendExitMediaCommand();

    private native long createNativeInstance(Crcp crcp);

    @Override
    public long createNativeInstance(Object... params) {
        // params[0] must be the Crcp; it is passed to the private native overload.
        return createNativeInstance((Crcp) params[0]);
    }

    @Override
    public native void releaseNativeInstance();

    @Override
    public String getId() {
        return getServiceId();
    }
}
