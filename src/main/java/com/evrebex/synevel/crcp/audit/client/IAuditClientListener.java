/*
 * Client audit callbacks per ip: request allowed or denied, locked, unlocked.
 */
package com.evrebex.synevel.crcp.audit.client;

public interface IAuditClientListener {
    void onRequestAllowed(String ip);
    void onRequestDenied(String ip);
    void onLocked(String ip, boolean first);
    void onUnlocked(String ip, boolean all);
}
