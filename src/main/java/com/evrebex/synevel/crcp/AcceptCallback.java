/*
 * Callbacks for accepting an incoming connection and for showing or hiding a safe-mode code.
 */
package com.evrebex.synevel.crcp;

/**
 * 被动添加
 */

public interface AcceptCallback {
    void onAccepted(String sessionId, String[] extraInfo);
    void showSafeModeCode(int code);
    void hideSafeModeCode();
}
