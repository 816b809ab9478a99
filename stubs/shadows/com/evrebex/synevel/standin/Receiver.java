// Stand-in for a meeting-room receiver device (the CRCP server end), in process: it listens on 127.0.0.1 and a port.
package com.evrebex.synevel.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A receiver: its own properties (device_Type, NetInfo, ...), the services it serves, and the
 * sessions of the phones that connected. A phone's TCP connection to the port is its session:
 * closing it on either end ends the session. The Crcp shadows reach the receiver that listens on
 * the connected port; tests and the console read what it received.
 */
public class Receiver {
    public static final String AUTH_KEY = "SYNEVEL";
    public static final String[] SERVICES = {"video_mirror.s", "video_mirror.c", "remote_input.s", "media_transfer.s",
            "photo_transfer.s", "file_transfer.sender", "file_transfer.receiver", "session_audit.client"};
    public static final int WRONG_AUTH_KEY = -5;

    private static final Map<Integer, Receiver> LISTENING = new ConcurrentHashMap<>();

    public final String name;
    /** Screen size the receiver asks mirrored frames to fit. */
    public volatile int screenWidth = 1920;
    public volatile int screenHeight = 1080;
    private final ServerSocket server;
    private final Map<String, String> properties = new ConcurrentHashMap<>();
    private final Map<String, String> peerProperties = new ConcurrentHashMap<>();
    private final Map<Integer, Socket> accepted = new ConcurrentHashMap<>();
    private final Map<String, Socket> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger sessionsClosed = new AtomicInteger();
    private final AtomicInteger frames = new AtomicInteger();
    private final AtomicLong bytes = new AtomicLong();
    private volatile String mirroringSession;
    private volatile String linkCode;

    /**
     * Starts a receiver named name on 127.0.0.1:port (0 picks a free port).
     */
    public static Receiver start(String name, int port) throws IOException {
        Receiver receiver = new Receiver(name, new ServerSocket(port, 8, InetAddress.getLoopbackAddress()));
        LISTENING.put(receiver.port(), receiver);
        return receiver;
    }

    /**
     * The receiver listening at host:port in this process, or null.
     */
    public static Receiver at(String host, int port) {
        Receiver receiver = LISTENING.get(port);
        return receiver != null && InetAddress.getLoopbackAddress().getHostAddress().equals(host) ? receiver : null;
    }

    public static void stopAll() {
        for (Receiver receiver : new ArrayList<>(LISTENING.values())) {
            receiver.stop();
        }
    }

    private Receiver(String name, ServerSocket server) {
        this.name = name;
        this.server = server;
        properties.put("deviceName", name);
        properties.put("device_Type", "receiver");
        properties.put("osName", "Android");
        properties.put("NetInfo", "{\"isApEnable\":false,\"apIp\":\"\",\"netIp\":\"" + ip() + "\",\"port\":" + port()
                + ",\"ssid\":\"\",\"password\":\"\",\"hideSsid\":\"\",\"hidePassword\":\"\"}");
        Thread acceptor = new Thread(this::acceptLoop, "receiver-" + name);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                synchronized (accepted) {
                    accepted.put(socket.getPort(), socket);
                    accepted.notifyAll();
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    public String ip() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The PIN this receiver shows. */
    public String pin() {
        return AirCodes.pin(ip(), port());
    }

    /** The QR text this receiver shows; its hotspot is named ssid (empty for none). */
    public String qrcode(String ssid, String password) {
        return AirCodes.qrcode("new", "", ip(), port(), ssid, password);
    }

    /** The link code that names this receiver; it is also accepted as auth key. */
    public void setLinkCode(String linkCode) {
        this.linkCode = linkCode;
    }

    public String property(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    /** A property a connected phone offered. */
    public String peerProperty(String key) {
        return peerProperties.get(key);
    }

    public int sessionCount() {
        return sessions.size();
    }

    public int sessionsClosed() {
        return sessionsClosed.get();
    }

    public boolean isMirroring() {
        return mirroringSession != null;
    }

    public int framesReceived() {
        return frames.get();
    }

    public long bytesReceived() {
        return bytes.get();
    }

    /**
     * Opens a session for the phone whose connection comes from clientPort, if the auth key is
     * this receiver's (the fixed key, its PIN or its link code); else closes that connection. Returns the session
     * id, or null for a wrong key.
     */
    String open(int clientPort, String authKey) throws IOException {
        Socket socket;
        synchronized (accepted) {
            long end = System.currentTimeMillis() + 2000;
            while ((socket = accepted.remove(clientPort)) == null && System.currentTimeMillis() < end) {
                try {
                    accepted.wait(50);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        if (socket == null) {
            throw new IOException("no connection from port " + clientPort);
        }
        if (!AUTH_KEY.equals(authKey) && !pin().equals(authKey) && !(linkCode != null && linkCode.equals(authKey))) {
            socket.close();
            return null;
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, socket);
        Socket session = socket;
        Thread watcher = new Thread(() -> {
            try (InputStream in = session.getInputStream()) {
                while (in.read() >= 0) {
                    // the phone sends nothing on this connection; it only ends it
                }
            } catch (IOException ignored) {
            }
            closed(sessionId);
        }, "receiver-session");
        watcher.setDaemon(true);
        watcher.start();
        return sessionId;
    }

    private void closed(String sessionId) {
        if (sessions.remove(sessionId) != null) {
            sessionsClosed.incrementAndGet();
            if (sessionId.equals(mirroringSession)) {
                mirroringSession = null;
            }
        }
    }

    void offer(String key, String value) {
        peerProperties.put(key, value);
    }

    /** The phone starts sending its screen to this session. */
    boolean play(String sessionId) {
        if (!sessions.containsKey(sessionId)) {
            return false;
        }
        mirroringSession = sessionId;
        return true;
    }

    boolean frame(String sessionId, int size) {
        if (!sessionId.equals(mirroringSession)) {
            return false;
        }
        frames.incrementAndGet();
        bytes.addAndGet(size);
        return true;
    }

    void teardown(String sessionId) {
        if (sessionId.equals(mirroringSession)) {
            mirroringSession = null;
        }
    }

    /** The receiver ends every session (as when it is switched off). */
    public void closeSessions() {
        for (Map.Entry<String, Socket> session : new ArrayList<>(sessions.entrySet())) {
            try {
                session.getValue().close();
            } catch (IOException ignored) {
            }
            closed(session.getKey());
        }
    }

    public void stop() {
        LISTENING.remove(port());
        closeSessions();
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }
}
