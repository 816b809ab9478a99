/*
 * Holds process-wide flags for the implicit Wi-Fi connection flow in one lazily created singleton:
 * whether the device needs polling after a network is added, whether the attempt was cancelled,
 * and whether the temporary network configuration must be removed. checkIfNeedCircle sets the
 * polling flag from the manufacturer and clears the delete flag. releaseStatus clears polling and,
 * when the delete flag is set, removes and disconnects the currently connected network. The flags
 * are AtomicBooleans, so reads and writes from different callers need no extra locking.
 */
package com.evrebex.synevel.screensharesdk.connection.connectwifistrategy;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.evrebex.synevel.screensharesdk.ScreenShare;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ap连接辅助类
 * <p>
 * 华为手机需要在添加网络后轮询检查是否连接到目标网络,
 * 并在释放状态时注销当前连接的临时网络配置
 */
@Deprecated
public class ApSyncHelper {

    private static final String HUAWEI = "HUAWEI";


    /**
     * 针对华为的特殊处理
     */
    private AtomicBoolean isNeedCircleCheck = new AtomicBoolean(false);
    /**
     * 是否取消连接wifi
     */
    private AtomicBoolean isCancel = new AtomicBoolean(false);

    /**
     * 是否需要注销临时配置
     */
    private AtomicBoolean isNeedDeleteConfig = new AtomicBoolean(false);

    private WifiManager wifiManager;

    private AtomicBoolean isStartCircleCheck = new AtomicBoolean(false);

    public static ApSyncHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Call before a connection attempt: it turns polling on only for a matching manufacturer and
     * clears the delete flag, so a previous attempt's cleanup does not carry over.
     */
    public void checkIfNeedCircle() {
        isNeedCircleCheck.set(isHuawei());
        setNeedDeleteConfig(false);
    }

    public boolean isCancel() {
        return isCancel.get();
    }


    /**
     * 释放状态
     * 需要时注销当前连接的网络配置并断开连接
     */
    public void releaseStatus() {
        isNeedCircleCheck.set(false);
        if (isNeedDeleteConfig.get()) {
            if (wifiManager == null) {
                // Resolved on first use from the SDK's application context, so ScreenShare must
                // already hold a context when this runs.
                wifiManager = (WifiManager) ScreenShare.getInstance().getContext()
                        .getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
            }
            //注销配置
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                int networkId = connectionInfo.getNetworkId();
                // WifiInfo reports -1 when no network is connected, and in that case nothing is
                // removed or disconnected.
                if (networkId != -1) {
                    wifiManager.removeNetwork(networkId);
                    wifiManager.disconnect();
                }
            }
        }
    }


    /**
     * 是否取消连接wifi
     */
    public void setCancel(boolean value) {
        isCancel.set(value);
    }

    private static boolean isHuawei() {
        // equalsIgnoreCase returns false for a null MANUFACTURER rather than throwing.
        if (HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }


    private ApSyncHelper() {
        
    }

    public void setNeedDeleteConfig(boolean needDeleteConfig) {
        isNeedDeleteConfig.set(needDeleteConfig);
    }

    public static class Holder {
        /**
         * Created when Holder is first initialized, such as on the first getInstance call.
         */
        public static ApSyncHelper INSTANCE = new ApSyncHelper();

        private Holder() {
        }
    }

    public boolean isNeedCircleCheck() {
        return isNeedCircleCheck.get();
    }
}
