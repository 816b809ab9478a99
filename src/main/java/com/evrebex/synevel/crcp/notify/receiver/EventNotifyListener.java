/*
 * Called with the session id and text of each received event.
 */
package com.evrebex.synevel.crcp.notify.receiver;

public interface EventNotifyListener {
    void onRecvEvent(String sessionId, String message);
}
