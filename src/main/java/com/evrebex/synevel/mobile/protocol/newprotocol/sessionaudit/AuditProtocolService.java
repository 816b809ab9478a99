/*
 * Wraps the session-audit client from CrcpManager for the current session. The constructor
 * registers an internal callback on that client, and setListener supplies the
 * SessionAudit.Listener that receives the allowed, denied, locked and unlocked results, with the
 * session argument dropped. Each request method (applyForShare, lock, supportSessionAudit, unlock)
 * reads the current session id first. If the id is null or empty it returns false without
 * contacting the client; otherwise it returns the client's own result. Callbacks that arrive
 * before setListener, or after a null listener is set, are logged and then dropped.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.sessionaudit;

import android.text.TextUtils;

import com.evrebex.synevel.crcp.audit.client.IAuditClientListener;
import com.evrebex.synevel.mobile.protocol.base.SessionAudit;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

public class AuditProtocolService {
    private static final String TAG = "NewSessionAuditService";

    /**
     * Stays null until setListener is called, so every callback below null-checks it before
     * forwarding.
     */
    private SessionAudit.Listener mListener;

    /**
     * As a field initializer, this callback exists before the constructor body runs and hands it
     * to the client.
     */
    private IAuditClientListener mSessionAuditLibListener = new IAuditClientListener() {

        @Override
        public void onRequestAllowed(String session) {
            RLog.d(TAG, "onRequestAllowed");
            if (mListener != null) {
                mListener.onRequestAllowed();
            }
        }

        @Override
        public void onRequestDenied(String session) {
            RLog.d(TAG, "onRequestDenied");
            if (mListener != null) {
                mListener.onRequestDenied();
            }
        }

        @Override
        public void onLocked(String session, boolean isSuccess) {
            RLog.d(TAG, "onLocked success?" + isSuccess);
            if (mListener != null) {
                mListener.onLocked(isSuccess);
            }
        }

        @Override
        public void onUnlocked(String session, boolean isSuccess) {
            RLog.d(TAG, "onUnlocked success?" + isSuccess);
            if (mListener != null) {
                mListener.onUnlocked(isSuccess);
            }
        }
    };

    public AuditProtocolService() {
        // Registering here replaces whatever listener the audit client held before. From this
        // point, that client's results reach this instance.
        CrcpManager.getInstance().getSessionAuditClient().setListener(mSessionAuditLibListener);
    }

    public boolean applyForShare() {
        String sessionId = CrcpManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            RLog.e(TAG, "sessionID is empty");
            return false;
        }

        return CrcpManager.getInstance().getSessionAuditClient().applyForShare(sessionId);
    }

    public boolean lock() {
        String sessionId = CrcpManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            RLog.e(TAG, "sessionID is empty");
            return false;
        }

        // This boolean is the client's direct answer to the lock request. Any onLocked callback
        // reports its own success flag separately.
        boolean isLockSuccess = CrcpManager.getInstance().getSessionAuditClient().lock(sessionId);
        RLog.d(TAG, "Session Audit lock result : " + isLockSuccess);

        return isLockSuccess;
    }

    public void setListener(SessionAudit.Listener listener) {
        RLog.d(TAG, "init NewSessionAuditService");

        // This only stores the reference, since client registration already happened in the
        // constructor. Calling it again redirects forwarding to the new listener.
        mListener = listener;
    }
    public boolean supportSessionAudit() {

        String sessionId = CrcpManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            RLog.e(TAG, "sessionID is empty");
            return false;
        }

        // An empty session id yields false, the same as the client reporting no support. Callers
        // cannot tell the two cases apart from the return value.
        boolean isSessionAuditSupport = CrcpManager.getInstance().getSessionAuditClient().supportSessionAudit(sessionId);
        RLog.d(TAG, "Session Audit is support : " + isSessionAuditSupport);

        return isSessionAuditSupport;
    }

    public boolean unlock() {

        String sessionId = CrcpManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            RLog.e(TAG, "sessionID is empty");
            return false;
        }

        return CrcpManager.getInstance().getSessionAuditClient().unlock(sessionId);
    }

}
