/*
 * Wraps a VerifyService to run a code-verification exchange. apply sends a request of a given
 * VerifyFunType, getVerifyCodeLength tells callers how many characters to collect, and check
 * submits the entered code. The service reports back through the inner VerifyListener, which
 * forwards onCheck and onTimeout to whichever VerifyManagerListener is registered. abandon drops
 * the current exchange. destroy detaches the listener and destroys the service, after which no
 * callbacks reach the caller.
 */
package com.evrebex.synevel.screensharesdk.verify;

import com.evrebex.synevel.mobile.protocol.base.Verify;
import com.evrebex.synevel.mobile.protocol.newprotocol.verify.VerifyService;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

/**
 * 验证管理，包括发送验证请求，验证结果等等
 */
public class VerifyManager implements IManager {

    private static final String TAG = VerifyManager.class.getSimpleName();

    private VerifyManagerListener mVerifyManagerListener;

    /**
     * The service is built with this manager's inner listener at construction. Service callbacks
     * therefore always route through VerifyListener, which reads the current
     * mVerifyManagerListener at call time.
     */
    private VerifyService mService = new VerifyService(new VerifyListener());

    @Override
    public void destroy() {
        RLog.i(TAG + "[VERIFY]", "Destroy");
        // Clearing the listener before destroying the service means any callback raised during or
        // after teardown hits the null checks in VerifyListener and is dropped.
        mVerifyManagerListener = null;
        mService.destroy();
    }

    /**
     * 放弃本次验证
     */
    public void abandon(){
        RLog.i(TAG + "[VERIFY]", "Abandon verify.");
        mService.abandon();
    }

    /**
     * 发送申请
     * @param type 申请的类型：反控、发文件
     * @return true - 申请成功，false - 申请失败
     */
    public boolean apply(VerifyFunType type){
        RLog.i(TAG + "[VERIFY]", "Apply verify code");
        return mService.apply(type);
    }

    /**
     * 检查验证码
     * @param code 验证码
     */
    public void check(String code){
        RLog.i(TAG + "[VERIFY]", "Check verify code.");
        mService.check(code);
    }

    /**
     * 获取验证码长度
     * @return 验证码长度
     */
    public int getVerifyCodeLength() {
        RLog.i(TAG + "[VERIFY]", "Get verify code length.");
        return mService.getVerifyCodeLength();
    }

    /**
     * 设置验证的观察者
     * @param verifyManagerListener Listener
     */
    public void setVerifyManagerListener(VerifyManagerListener verifyManagerListener) {
        // Replaces any earlier listener; passing null stops delivery of results without stopping
        // the service.
        mVerifyManagerListener = verifyManagerListener;
    }

    public interface VerifyManagerListener{
        void onCheck(boolean pass);

        void onTimeout();
    }

    /**
     * A non-static inner class, so it can read the outer mVerifyManagerListener. Its private
     * constructor means only this manager creates it.
     */
    public class VerifyListener implements Verify.Listener{
        private VerifyListener() {
        }

        @Override
        public void onCheck(boolean pass) {
            // A result that arrives before a listener is set, or after destroy, is discarded
            // rather than queued.
            if (mVerifyManagerListener != null){
                mVerifyManagerListener.onCheck(pass);
            }
        }

        @Override
        public void onTimeout() {
            if (mVerifyManagerListener != null) {
                mVerifyManagerListener.onTimeout();
            }
        }
    }
}
