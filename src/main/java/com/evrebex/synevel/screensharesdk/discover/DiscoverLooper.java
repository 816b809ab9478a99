/*
 * Alternates NSD discovery on and off through a main-thread Handler: a scan phase of mScanTime ms,
 * then a pause of mFreeTime ms. Each stop message schedules the next start, and each start
 * schedules the next stop, so the cycle runs until stopDiscoverLoop or destroy removes the pending
 * messages. startDiscoverLoop only queues the first stop, so the caller must already have started
 * discovery. Each new scan phase clears the gathered pin codes before discovering again.
 */
package com.evrebex.synevel.screensharesdk.discover;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrebex.synevel.mobile.modules.devices.pinCode.AbsNsdHelper;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.discover.pincode.AutoPinCodeHelper;

/**
 * @description: 设备扫描的周期轮询器
 */
public class DiscoverLooper {

    public static final String TAG = "DiscoverLooper";

    /**
     * 默认停止扫描间隔时间
     */
    private final long DEFAULT_FREE_TIME = 5 * 1000;

    /**
     * 默认开始扫描间隔时间
     */
    private final long DEFAULT_SCAN_TIME = 25 * 1000;

    /**
     * 停止扫描Msg[what], 值为1
     */
    private final int MSG_WHAT_STOP_SCAN_INTERNAL = 1;

    /**
     * 开始扫描Msg[what], 值为2
     */
    private final int MSG_WHAT_START_SCAN_INTERNAL = 2;

    /**
     * 停止扫描间隔时间
     */
    private long mFreeTime = DEFAULT_FREE_TIME;

    /**
     * 开始扫描间隔时间
     */
    private long mScanTime = DEFAULT_SCAN_TIME;

    private Handler mHandler;

    /**
     * NSD服务
     */
    private AbsNsdHelper mNsdHelper;

    /**
     * 设备验证码管理
     */
    private AutoPinCodeHelper mAutoPinCodeHelper;

    public DiscoverLooper(AbsNsdHelper nsdHelper, AutoPinCodeHelper autoPinCodeHelper) {
        mNsdHelper = nsdHelper;
        mAutoPinCodeHelper = autoPinCodeHelper;
        // Built on the main looper, so startScan and stopScan always run on the UI thread,
        // whichever thread started the loop.
        mHandler = new Handler(Looper.getMainLooper(), mCallback);
    }

    private Handler.Callback mCallback = msg -> {
        switch (msg.what) {
            case MSG_WHAT_START_SCAN_INTERNAL:
                startScan();
                break;
            case MSG_WHAT_STOP_SCAN_INTERNAL:
                stopScan();
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, including unknown what values.
        return true;
    };

    /**
     * 开始寻找设备
     */
    private void startScan() {
        RLog.i(TAG + "[DISCOVER]", "Start scan in looper.");
        // Pin codes from the previous round are dropped, so only devices seen in this phase
        // remain.
        mAutoPinCodeHelper.clearPinCodes();
        mNsdHelper.discoverServices();
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_STOP_SCAN_INTERNAL, mScanTime);
    }

    /**
     * 停止寻找设备
     */
    private void stopScan() {
        RLog.i(TAG + "[DISCOVER]", "Stop scan in looper.");
        mNsdHelper.stopDiscovery();
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START_SCAN_INTERNAL, mFreeTime);
    }

    public void destroy() {
        // Every field is nulled after this, so no method of this object may be called after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mNsdHelper = null;
        mAutoPinCodeHelper = null;
    }


    /**
     * @param freeTime 设置停止扫描间隔时间
     */
    public void setFreeTime(long freeTime) {
        // Negative values are ignored and zero is accepted. A new value applies from the next
        // scheduled message; a message already queued keeps its old delay.
        if (freeTime < 0) {
            return;
        }
        mFreeTime = freeTime;
    }

    /**
     * @param scanTime 设置开始扫描间隔时间
     */
    public void setScanTime(long scanTime) {
        if (scanTime < 0) {
            return;
        }
        mScanTime = scanTime;
    }

    /**
     * 开始周期轮询
     */
    public void startDiscoverLoop() {
        RLog.i(TAG + "[DISCOVER]", "startDiscoverLoop");
        // The first message queued is a stop, not a start, because the caller's own discovery is
        // the first scan phase.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_STOP_SCAN_INTERNAL, mScanTime);
    }

    /**
     * 停止周期轮询
     */
    public void stopDiscoverLoop() {
        RLog.i(TAG + "[DISCOVER]", "stopDiscoverLoop");
        // Only the pending switches are cancelled here. Any running discovery must be stopped by
        // the caller, as DiscoverManager.stopScan does.
        mHandler.removeCallbacksAndMessages(null);
    }

}
