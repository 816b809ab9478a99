/*
 * Wraps CrcpManager's code-verify client for the current session. The constructor stores the
 * Verify.Listener and registers an internal callback that forwards check results and timeouts to
 * it. apply requests a verification for remote control or file sharing, check submits the entered
 * code, abandon cancels it, and getVerifyCodeLength asks for the expected code length. Each of
 * these passes the session id read at the moment of the call. destroy clears both the forwarding
 * listener and the client's registration.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.verify;

import com.evrebex.synevel.crcp.verify.client.IVerifyClientListener;
import com.evrebex.synevel.mobile.protocol.base.Verify;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.common.base.Constants;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.verify.VerifyFunType;

public class VerifyService {
    private static final String TAG = VerifyService.class.getSimpleName();
    private Verify.Listener mListener;

    /**
     * The remote argument is ignored, so Verify.Listener only learns the outcome, not which peer
     * produced it.
     */
    private IVerifyClientListener mVerifyClientListener = new IVerifyClientListener() {
        @Override
        public void onChecked(String remote, boolean checked) {
            RLog.i(TAG + "[VERIFY]", "Check verify code result:" + checked);
            if (mListener != null) {
                mListener.onCheck(checked);
            }
        }

        @Override
        public void onTimeout(String remote) {
            RLog.i(TAG + "[VERIFY]", "Time out in this verify.");
            if (mListener != null) {
                mListener.onTimeout();
            }
        }
    };

    public VerifyService(Verify.Listener listener) {
        // The listener is stored before the client registration below, so a callback that fires
        // right away already has a target.
        mListener = listener;

        CrcpManager.getInstance().getCodeVerifyClient().setListener(mVerifyClientListener);
    }

    /**
     * 放弃验证码
     */
    public void abandon() {
        RLog.i(TAG + "[VERIFY]", "Abandon verify.");
        // The session id is passed on as returned, with no emptiness check. How an empty id is
        // handled is up to the verify client.
        String sessionId = CrcpManager.getInstance().getSessionId();
        CrcpManager.getInstance().getCodeVerifyClient().abandon(sessionId);
    }

    /**
     * 申请验证
     *
     * @param funType 验证类型，远控Or共享文件
     * @return 是否申请成功
     */
    public boolean apply(VerifyFunType funType) {
        // Starts empty, so any funType outside the two handled cases is sent as an empty type
        // string. A null funType throws NullPointerException at the switch.
        String type = "";
        switch (funType) {
            case REMOTE_CONTROL:
                type = Constants.VERIFY_REMOTE_CONTROL;
                break;
            case FILE_SHARE:
                type = Constants.VERIFY_FILE_SHARE;
                break;
            default:
                break;
        }
        RLog.i(TAG + "[VERIFY]", "Apply verify, fun:" + type);
        String sessionId = CrcpManager.getInstance().getSessionId();
        // Returns the client's answer directly, so false can come only from the client.
        return CrcpManager.getInstance().getCodeVerifyClient().apply(sessionId, type);
    }

    /**
     * 提交验证码
     *
     * @param code 验证码
     */
    public void check(String code) {
        RLog.i(TAG + "[VERIFY]", "Check verify code:" + code);
        String sessionId = CrcpManager.getInstance().getSessionId();
        CrcpManager.getInstance().getCodeVerifyClient().check(sessionId, code);
    }

    /**
     * 清理监听
     */
    public void destroy() {
        // Both references are cleared: the local null stops forwarding even if the client still
        // invokes the callback object.
        mListener = null;
        CrcpManager.getInstance().getCodeVerifyClient().setListener(null);
    }

    /**
     * 获取验证码长度
     *
     * @return 验证码长度
     */
    public int getVerifyCodeLength() {
        String sessionId = CrcpManager.getInstance().getSessionId();
        // The session id is read at call time, so the length refers to whichever session is
        // current when this is called.
        return CrcpManager.getInstance().getCodeVerifyClient().getLength(sessionId);
    }
}
