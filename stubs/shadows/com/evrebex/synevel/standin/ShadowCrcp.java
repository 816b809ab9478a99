// Stand-in for the natives of com.evrebex.synevel.crcp.Crcp (libcrcp_bundle): sessions are TCP connections to a Receiver.
package com.evrebex.synevel.standin;

import com.evrebex.synevel.crcp.ConnectCallback;
import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.ICrcpListener;
import com.evrebex.synevel.crcp.Service;
import com.evrebex.synevel.crcp.info.DeviceInfoOffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Crcp.class)
public class ShadowCrcp {
    /** Error codes of the library (crcp.ErrorCode). */
    static final int CONNECT_ERROR = -7;
    static final int ILLEGAL_MESSAGE = -9;

    private final List<Service> services = new CopyOnWriteArrayList<>();
    private final Map<String, Socket> sessions = new ConcurrentHashMap<>();
    private volatile String authKey;
    private volatile ICrcpListener listener;
    private volatile Socket connecting;

    @Implementation
    protected void addServiceToNative(Service service) {
        services.add(service);
    }

    @Implementation
    protected void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    @Implementation
    protected void setListener(ICrcpListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void connect(String host, int port, ConnectCallback callback) {
        Thread thread = new Thread(() -> doConnect(host, port, callback), "crcp-connect");
        thread.setDaemon(true);
        thread.start();
    }

    private void doConnect(String host, int port, ConnectCallback callback) {
        Socket socket = new Socket();
        connecting = socket;
        try {
            socket.connect(new InetSocketAddress(host, port), 3000);
        } catch (IOException e) {
            callback.onError(CONNECT_ERROR, "connect " + host + ":" + port + ": " + e.getMessage());
            return;
        } finally {
            connecting = null;
        }
        Receiver receiver = Receiver.at(host, port);
        String sessionId;
        try {
            sessionId = receiver == null ? null : receiver.open(socket.getLocalPort(), authKey);
        } catch (IOException e) {
            sessionId = null;
        }
        if (sessionId == null) {
            close(socket);
            callback.onError(receiver == null ? ILLEGAL_MESSAGE : Receiver.WRONG_AUTH_KEY,
                    receiver == null ? "not a receiver" : "wrong auth key");
            return;
        }
        sessions.put(sessionId, socket);
        Links.SESSIONS.put(sessionId, receiver);
        for (Service service : services) {
            if (service instanceof DeviceInfoOffer) {
                ShadowDeviceInfoOffer offer = Shadow.extract(service);
                offer.properties.forEach(receiver::offer);
            }
        }
        String id = sessionId;
        Thread watcher = new Thread(() -> {
            try (InputStream in = socket.getInputStream()) {
                while (in.read() >= 0) {
                    // the receiver sends nothing on this connection; it only ends it
                }
            } catch (IOException ignored) {
            }
            ended(id);
        }, "crcp-session");
        watcher.setDaemon(true);
        watcher.start();
        callback.onConnected(sessionId, Receiver.SERVICES.clone());
    }

    private void ended(String sessionId) {
        if (sessions.remove(sessionId) != null) {
            Links.SESSIONS.remove(sessionId);
            if (listener != null) {
                listener.onDisconnected(sessionId);
            }
        }
    }

    @Implementation
    protected void cancel() {
        Socket socket = connecting;
        if (socket != null) {
            close(socket);
        }
    }

    @Implementation
    protected boolean closeSession(String sessionId) {
        Socket socket = sessions.get(sessionId);
        if (socket == null) {
            return false;
        }
        close(socket);
        ended(sessionId);
        return true;
    }

    @Implementation
    protected String[] getAllSessions() {
        return sessions.keySet().toArray(new String[0]);
    }

    @Implementation
    protected String[] getAvailableServices(String sessionId) {
        return sessionId != null && sessions.containsKey(sessionId) ? Receiver.SERVICES.clone() : new String[0];
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
