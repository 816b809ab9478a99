/*
 * Public entry point for pin-code discovery. A PinCodeNsdHelper reports found, lost and cleared
 * pin codes back to this object, which forwards them into an AutoPinCodeHelper; callers query that
 * helper through autoFillPinCode. A DiscoverLooper turns NSD discovery on and off in cycles while
 * scanning. The isScanning flag keeps repeated startScan or stopScan calls from acting twice.
 * After destroy, every public method except the listener callbacks throws.
 */
package com.evrebex.synevel.screensharesdk.discover;

import com.evrebex.synevel.mobile.modules.devices.pinCode.AbsNsdHelper;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.discover.nsd.PinCodeNsdHelper;
import com.evrebex.synevel.screensharesdk.discover.pincode.AutoPinCodeHelper;
import com.evrebex.synevel.screensharesdk.discover.pincode.AutoPinCodeListener;
import com.evrebex.synevel.screensharesdk.discover.pincode.PinCodeWrapper;

import java.util.List;

public class DiscoverManager implements IManager, DiscoverPinCodeListener {
    private static final String TAG = "DiscoverManager";
    /**
     * 自动验证码管理器
     */
    private AutoPinCodeHelper mAutoPinCodeHelper;

    /**
     * NSD服务
     */
    private AbsNsdHelper mNsdHelper;

    /**
     * NSD使用的周期轮询
     */
    private DiscoverLooper mDiscoverLooper;

    /**
     * isInitial stays true until destroy and is checked by checkInstance. Both flags are volatile
     * so that callers on other threads see updates.
     */
    private volatile boolean isInitial = true;
    private volatile boolean isScanning;

    public DiscoverManager() {
        mNsdHelper = new PinCodeNsdHelper(ScreenShare.getInstance().getContext());
        ((PinCodeNsdHelper) mNsdHelper).setDiscoverPinCodeListener(this);
        mNsdHelper.initializeNsd();
        mAutoPinCodeHelper = new AutoPinCodeHelper();
        mDiscoverLooper = new DiscoverLooper(mNsdHelper,mAutoPinCodeHelper);
    }

    private void checkInstance() {
        if (!isInitial) {
            throw new RuntimeException("DiscoverManager instance has benn destroyed, please recall ScreenShare.getInstance().getDiscoverManager() to get new one.");
        }
    }

    public List<String> autoFillPinCode(String keyword) {
        checkInstance();
        return mAutoPinCodeHelper.autoFillPinCode(keyword);
    }

    @Override
    public void destroy() {
        RLog.i(TAG + "[DISCOVER]", "DiscoverManager destroy.");
        // Scanning must be stopped before isInitial is cleared, because stopScan calls
        // checkInstance and would throw afterwards.
        if (isScanning) {
            stopScan();
        }
        isInitial = false;
        mDiscoverLooper.destroy();
        mAutoPinCodeHelper.destroy();
        mDiscoverLooper = null;
        mNsdHelper = null;
        mAutoPinCodeHelper = null;
    }

    @Override
    public void onClearByType(DiscoverType type) {
        // A local copy is read because destroy may null the field while NSD callbacks are still
        // arriving. A null helper means the event is dropped.
        AutoPinCodeHelper helper = mAutoPinCodeHelper;
        if (helper != null) {
            helper.clearPinCodesByType(type);
        }
    }

    @Override
    public void onPinCodeFound(PinCodeWrapper pinCodeWrapper) {
        AutoPinCodeHelper helper = mAutoPinCodeHelper;
        if (helper != null) {
            helper.addPinCode(pinCodeWrapper);
        }
    }

    @Override
    public void onPinCodeLost(PinCodeWrapper pinCodeWrapper) {
        AutoPinCodeHelper helper = mAutoPinCodeHelper;
        if (helper != null) {
            helper.removePinCode(pinCodeWrapper);
        }
    }

    public void setAutoPinCodeListener(AutoPinCodeListener listener) {
        checkInstance();
        mAutoPinCodeHelper.setAutoPinCodeListener(listener);
    }

    /**
     * @param freeTime 设置停止扫描间隔时间，单位：ms
     */
    public void setFreeTime(long freeTime) {
        checkInstance();
        mDiscoverLooper.setFreeTime(freeTime);
    }

    /**
     * @param scanTime 设置开始扫描间隔时间，单位：ms
     */
    public void setScanTime(long scanTime) {
        checkInstance();
        mDiscoverLooper.setScanTime(scanTime);
    }

    public void startScan() {
        checkInstance();
        // A second startScan while scanning only logs, so discovery and the loop are never started
        // twice.
        if (isScanning) {
            RLog.i(TAG + "[DISCOVER]", "Already start scan.");
            return;
        }
        RLog.i(TAG + "[DISCOVER]", "Start to scan.");
        isScanning = true;
        // The first scan starts right away. The looper only queues the stop after mScanTime, so
        // the cycle begins with this scan.
        mAutoPinCodeHelper.clearPinCodes();
        mNsdHelper.discoverServices();
        mDiscoverLooper.startDiscoverLoop();
    }

    public void stopScan() {
        checkInstance();
        if (!isScanning) {
            RLog.i(TAG, "Not scanning, please call startScan() first!");
            return;
        }
        RLog.i(TAG + "[DISCOVER]", "Stop scanning.");
        isScanning = false;
        // Both the current discovery and the looper's pending switches are cancelled, so no later
        // start message revives scanning.
        mNsdHelper.stopDiscovery();
        mDiscoverLooper.stopDiscoverLoop();
    }
}
