/*
 * Callbacks reporting whether a session request is allowed or denied, and lock changes.
 */
package com.evrebex.synevel.mobile.protocol.base;

public class SessionAudit {

    public interface Listener {
        void onRequestAllowed();

        void onRequestDenied();

        void onLocked(boolean locked);

        void onUnlocked(boolean allowed);
    }
}
