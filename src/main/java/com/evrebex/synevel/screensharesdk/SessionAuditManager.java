/*
 * Wraps a single AuditProtocolService and forwards support checks, listener registration, lock,
 * unlock and share requests to it. setSessionAuditStatus stores a local switch and then calls lock
 * when true or unlock when false, while isSessionAuditOn returns that stored switch without asking
 * the service.
 */
package com.evrebex.synevel.screensharesdk;

import com.evrebex.synevel.mobile.protocol.base.SessionAudit;
import com.evrebex.synevel.mobile.protocol.newprotocol.sessionaudit.AuditProtocolService;
import com.evrebex.synevel.screensharesdk.callback.IManager;

/**
 * 会议文控实现类
 */
public class SessionAuditManager implements IManager {

    private AuditProtocolService mService;
    /**
     * Holds only the last value given to setSessionAuditStatus; direct lock or unlock calls leave
     * it unchanged, and it starts false.
     */
    private boolean sessionAuditSwitch = false;

    public SessionAuditManager() {
        mService = new AuditProtocolService();
    }

    /**
     * 判断设备是否支持会议文控
     *
     * @return 是否支持
     */
    public boolean supportSessionAudit() {
        // The service is consulted only while ScreenShare reports a connection; otherwise support
        // is reported as false.
        if (ScreenShare.getInstance().isConnected()){
            return mService.supportSessionAudit();
        } else {
            return false;
        }
    }

    /**
     * 设置会议文控监听
     *
     * @param listener 监听
     */
    public void setListener(SessionAudit.Listener listener) {
        mService.setListener(listener);
    }

    /**
     * 设置会议文控状态
     *
     * @param isOn 开关
     */
    public void setSessionAuditStatus(boolean isOn) {
        sessionAuditSwitch = isOn;
        if (isOn) {
            lock();
        } else {
            unlock();
        }
    }

    /**
     * 上锁
     *
     * @return 是否成功
     */
    public boolean lock() {
        return mService.lock();
    }

    /**
     * 解锁
     *
     * @return 是否成功
     */
    public boolean unlock() {
        return mService.unlock();
    }

    /**
     * 申请投屏
     *
     * @return 是否成功
     */
    public boolean applyForShare() {
        return mService.applyForShare();
    }

    /**
     * 获取当前会议文控状态
     *
     * @return 当前状态
     */
    public boolean isSessionAuditOn() {
        return sessionAuditSwitch;
    }

    @Override
    public void destroy() {
        setListener(null);
    }

}
