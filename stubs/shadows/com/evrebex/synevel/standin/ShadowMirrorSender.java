// Stand-in for the natives of com.evrebex.synevel.crcp.video.sender.MirrorSender (libcrcp_bundle): the receiver plays the phone's video.
package com.evrebex.synevel.standin;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.video.sender.DataSender;
import com.evrebex.synevel.crcp.video.sender.IVideoSource;
import com.evrebex.synevel.crcp.video.sender.IVideoSourceFactory;
import com.evrebex.synevel.crcp.video.sender.MirrorSender;
import com.evrebex.synevel.crcp.video.sender.VideoSenderListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(MirrorSender.class)
public class ShadowMirrorSender {
    /** The session each DataSender handle sends to. */
    static final Map<Long, String> SENDERS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong(100);
    private static final int NO_SESSION = -1;

    private IVideoSourceFactory factory;
    private volatile VideoSenderListener listener;
    private volatile IVideoSource source;
    private volatile String sessionId;

    @Implementation
    protected void __constructor__(Crcp crcp, IVideoSourceFactory factory) {
        this.factory = factory;
    }

    @Implementation
    protected void setListener(VideoSenderListener listener) {
        this.listener = listener;
    }

    /**
     * The receiver takes the stream: it asks for an H.264 source, gives it a sender and its
     * screen size, starts it, then reports play.
     */
    @Implementation
    protected void play(String sessionId, int type) {
        Thread thread = new Thread(() -> {
            Receiver receiver = Links.receiver(sessionId);
            if (receiver == null || !receiver.play(sessionId)) {
                listener.onError(sessionId, NO_SESSION, "no such session");
                return;
            }
            long handle = HANDLES.incrementAndGet();
            SENDERS.put(handle, sessionId);
            this.sessionId = sessionId;
            IVideoSource video = factory.createDataController(factory.getEncoderList()[0]);
            source = video;
            video.setSender(new DataSender(handle));
            video.setMaxOutputSize(receiver.screenWidth, receiver.screenHeight);
            video.start();
            listener.onPlay(sessionId);
        }, "crcp-mirror");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected void teardown() {
        IVideoSource video = source;
        source = null;
        if (video != null) {
            video.teardown();
            Receiver receiver = Links.receiver(sessionId);
            if (receiver != null) {
                receiver.teardown(sessionId);
            }
            SENDERS.values().remove(sessionId);
        }
    }
}
