/*
 * Server audit callbacks per ip: request denied, locked, unlocked.
 */
package com.evrebex.synevel.crcp.audit.server;

public interface IAuditServerListener {
    void onRequestDenied(String ip);
    void onLocked(String ip);
    void onUnlocked(String ip);
}
