// Stand-in for the IM service behind the rtmq native libraries: connections, user sessions and
// single commands, in memory in this process.
package com.renvivex.rtmq.shadows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImServer {
    public static final int OK = 0;
    public static final int NOT_LOGGED_IN = 401;
    public static final int NO_USER_ONLINE = 404;

    /** Receives the commands sent to one online user. */
    public interface Inbox {
        void onCommand(String fromUid, byte[] msg, String traceId);
    }

    private static final Map<String, String> connections = new HashMap<>(); // cid -> uid
    private static final Map<String, Inbox> sessions = new HashMap<>();     // uid -> inbox
    private static final Map<String, List<String>> received = new HashMap<>();
    private static int seq;

    private ImServer() {
    }

    /** Connects uid and starts its session; returns the connection id. */
    public static synchronized String connect(String uid, Inbox inbox) {
        String cid = "cid-" + (++seq);
        connections.put(cid, uid);
        sessions.put(uid, inbox);
        return cid;
    }

    /** Closes the connection and the session of its user. */
    public static synchronized void disconnect(String cid) {
        String uid = connections.remove(cid);
        if (uid != null) sessions.remove(uid);
    }

    /** The user of a live connection, else null. */
    public static synchronized String userOf(String cid) {
        return cid == null ? null : connections.get(cid);
    }

    /** How many live connections uid has. */
    public static synchronized int connectionCount(String uid) {
        return Collections.frequency(connections.values(), uid);
    }

    /** Ends the user's session; the connection stays. */
    public static synchronized void logout(String uid) {
        if (uid != null) sessions.remove(uid);
    }

    public static synchronized boolean isOnline(String uid) {
        return uid != null && sessions.containsKey(uid);
    }

    /** Delivers msg to each named user who is online; fails when the sender or every target is offline. */
    public static int sendCommand(String fromUid, List<String> toUids, byte[] msg) {
        List<Inbox> targets = new ArrayList<>();
        String traceId;
        synchronized (ImServer.class) {
            if (!isOnline(fromUid)) return NOT_LOGGED_IN;
            for (String uid : toUids) {
                Inbox inbox = sessions.get(uid);
                if (inbox != null) targets.add(inbox);
            }
            traceId = "trace-" + (++seq);
        }
        for (Inbox inbox : targets) inbox.onCommand(fromUid, msg, traceId);
        return targets.isEmpty() ? NO_USER_ONLINE : OK;
    }

    // For the console and tests: other users of the service.

    /** Brings another user online; what it receives is kept in received(uid). */
    public static void online(String uid) {
        connect(uid, (from, msg, traceId) -> received(uid).add(new String(msg, StandardCharsets.UTF_8)));
    }

    public static synchronized void offline(String uid) {
        connections.values().remove(uid);
        sessions.remove(uid);
    }

    /** uid (online) sends a command with text to toUid. */
    public static int send(String fromUid, String toUid, String text) {
        return sendCommand(fromUid, Collections.singletonList(toUid), text.getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized List<String> received(String uid) {
        return received.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    public static synchronized void reset() {
        connections.clear();
        sessions.clear();
        received.clear();
    }
}
