// Stand-in for the session table of the casting library (libcrcp_bundle): which receiver each open session id reaches.
package com.evrebex.synevel.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Links {
    static final Map<String, Receiver> SESSIONS = new ConcurrentHashMap<>();

    private Links() {
    }

    static Receiver receiver(String sessionId) {
        return sessionId == null ? null : SESSIONS.get(sessionId);
    }
}
