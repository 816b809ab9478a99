/*
 * Background task that joins the configured hotspot through the legacy WifiManager API.
 * doInBackground calls syncWifi. syncWifi returns at once when the device is already on the target
 * SSID with a valid IP. Otherwise it reuses a saved configuration with that SSID or adds a new
 * WPA/WPA2 one, enables it with reconnect, and waits 200 × 10 ms while watching for cancellation.
 * The chosen network id is kept in netId, so deleteConfig can later remove that configuration and
 * disconnect. A sync that fails without being cancelled ends in a SyncWifiException carrying
 * ERROR_WIFI_CONNECT_FAIL.
 */
package com.evrebex.synevel.screensharesdk.connection.connectwifistrategy;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.synevel.screensharesdk.common.task.SimpleRxTask;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;

import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncWifiTask extends SimpleRxTask<Integer, Boolean> {

    private static final String TAG = "SyncWifiTask";
    /**
     * Wifi连接的超时时间10s
     */
    private static final int WAIT_WIFI_CONNECT_TIME = 10000;
    private ConnectionInfo mConnectionInfo;
    private WifiManager wifiManager;
    private boolean mConnectWifiSuccess;
    //添加或找到的网络id
    private int netId = -1;

    /**
     * 是否已开始等待网络切换
     */
    private AtomicBoolean isStartAddNetwork = new AtomicBoolean(false);

    /**
     * 创建任务时的wifi ip地址
     */
    private String mLastIp;

    public SyncWifiTask(ConnectionInfo connectionInfo, WifiManager wifiManager) {
        this.mConnectionInfo = connectionInfo;
        this.wifiManager = wifiManager;
        mLastIp = NetworkUtil.getWifiIpString();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        isStartAddNetwork.set(false);
    }

    /**
     * 为字符串加上双引号,空字符串返回null
     */
    private String addDoubleQuotation(String str) {
        if (!TextUtils.isEmpty(str)) {
            // WifiConfiguration expects an ASCII SSID or passphrase wrapped in double quotes, so
            // abc becomes "abc"; an empty or null input yields null.
            return "\"" + str + "\"";
        }
        return null;
    }

    /**
     * 创建Wifi配置
     *
     * @param ssid     ssid
     * @param password 密码
     * @return WifiConfiguration对象
     */
    private WifiConfiguration createConfig(String ssid, String password) {
        WifiConfiguration wifiConfig = new WifiConfiguration();

        // 配置热点的名称(SSID)
        wifiConfig.SSID = addDoubleQuotation(ssid);

        // A hidden-SSID configuration makes the system probe for the name directly, so a hotspot
        // that does not broadcast its SSID can still be found.
        wifiConfig.hiddenSSID = true;

        // 配置加密方式和热点的密码
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        // Allowing both WPA and RSN with PSK key management and both CCMP and TKIP ciphers lets
        // the same configuration join either a WPA or a WPA2 personal hotspot.
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wifiConfig.preSharedKey = addDoubleQuotation(password);
        return wifiConfig;
    }

    /**
     * Finds a matching network configuration by SSID
     *
     * @param ssid ssid
     * @return config or null
     */
    private WifiConfiguration getConfiguredWifi(String ssid) {
        List configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            ListIterator iterator = configurations.listIterator();
            while (iterator.hasNext()) {
                WifiConfiguration wifiConfiguration = ((WifiConfiguration) iterator.next());
                // Saved SSIDs are stored quoted, so quotes are added before comparing; the first
                // match wins, and a null list gives null.
                if (!TextUtils.isEmpty(wifiConfiguration.SSID) && wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                    return wifiConfiguration;
                }
            }
        } else {
            RLog.d(TAG, "configurations is null");
        }
        return null;
    }

    /**
     * 是否仅已经连接到wifi
     *
     * @param ssid ssid
     * @return true / false
     */
    public boolean isConncetedToSSID(String ssid) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Context context = ScreenShare.getInstance().getContext();
        // Requires both a COMPLETED supplicant handshake and an exact match between NetworkUtil's
        // current Wi-Fi name and ssid.
        return wifiInfo.getSupplicantState() == SupplicantState.COMPLETED && NetworkUtil.getWifiName(
                context).equals(ssid);
    }

    /**
     * 判断是否连接到了AP
     *
     * @param ssid ssid
     * @param ip   ip
     * @return ture / false
     */
    private boolean isConnectedToWifi(String ssid, String ip) {
        return isConncetedToSSID(ssid) && isCurrentIpValid();
    }

    /**
     * 当前分配的ip是否有效
     */
    private boolean isCurrentIpValid() {
        String currentIp = NetworkUtil.getWifiIpString();
        return !TextUtils.isEmpty(currentIp) && !currentIp.equals("0.0.0.0");
    }

    /**
     * 连接指定Wifi
     *
     * @return boolean
     */
    private synchronized boolean syncWifi() {
        // Synchronized on this task, so two calls on the same instance cannot interleave their
        // add, enable and wait steps.
        String ssid = mConnectionInfo.getSsid();
        String pwd = mConnectionInfo.getPassword();
        String ip = mConnectionInfo.getApIp();
        WifiCipherType type = WifiCipherType.WIFICIPHER_WPA;
        // 当前已经连接wifi且获得了有效的的IP,则可以直接配对
        if (isConnectedToWifi(ssid, ip)) {
            // Returns before netId is reset, so a fresh task keeps -1 and a later deleteConfig
            // removes nothing.
            return true;
        }
        // 如果已经配置过指定Wifi,则直接使用enableNetWork连接wifi
        WifiConfiguration wifiConfiguration = getConfiguredWifi(ssid);
        // Reset before choosing, so a lookup or addition that yields nothing leaves -1.
        netId = -1;
        // 如果指定wifi已经在系统的WifiConfiguration链表中则测试是否可以使用,否则进行addNetWork操作
        if (wifiConfiguration != null) {
            RLog.d(TAG, "syncWifi, find Configure, enableNetWork");
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            // Reusing a saved network's id means deleteConfig later removes that saved network as
            // well.
            netId = wifiConfiguration.networkId;
        }
        // 如果是加入新的wifi配置,则调用addNetWork操作加入
        else {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            //创建WifiConfiguration配置
            wifiConfiguration = createConfig(ssid, pwd);
            //添加网络连接
            netId = wifiManager.addNetwork(wifiConfiguration);
            //保存配置
            wifiManager.saveConfiguration();
            RLog.i(TAG, "create new config for " + ssid);
        }
        RLog.i(TAG, "netId: " + netId);


        boolean networkEnabled = false;
        // addNetwork returns -1 on failure; with -1, nothing is enabled, networkEnabled stays
        // false and the method returns false.
        if (netId != -1) {
            // With attemptConnect true, the other configured networks are disabled so the system
            // attaches to this one; reconnect then starts the association.
            networkEnabled = wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
            RLog.i(TAG, "enableNetwork : " + networkEnabled);
        }
        //如果加入网络成功,则需要等待网络切换
        if (networkEnabled) {
            // Checks cancellation and that Wi-Fi is still on before waiting.
            if (!isCancelled() && wifiManager.isWifiEnabled()) {
                RLog.d(TAG, "Connect wifi success");
                // 等待网络切换,共200次,每次10ms,取消时提前结束
                int count = 200;
                // Counts down from 200 with a 10 ms sleep per pass, about 2000 ms in all, and
                // returns false as soon as the task is cancelled. A true result means the network
                // was enabled, not that the switch has finished.
                while (count-- > 0) {
                    if (isCancelled()) {
                        return false;
                    }
                    isStartAddNetwork.set(true);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interruption is only printed, and the loop keeps counting.
                        e.printStackTrace();
                    }
                }
                return true;
            }
            RLog.d(TAG, "Connect wifi failure");
            return false;
        }else{
            // Removes a newly added configuration when it could not be enabled.
            if (wifiConfiguration != null && netId != -1 && netId != wifiConfiguration.networkId) {
                wifiManager.removeNetwork(netId);
            }
            return false;
        }
    }

    /**
     * 释放连接的wifi的静态配置
     */
    public boolean deleteConfig(){
        boolean isSuccess = false ;
        // With netId -1, the method returns false without disconnecting.
        if(netId != -1){
            isSuccess = wifiManager.removeNetwork(netId);
            // Disconnects even when removeNetwork returned false.
            wifiManager.disconnect();
        }
        return isSuccess;
    }

    /**
     * 通过网速判断是否指定的热点是否工作正常
     *
     * @param ip Ip to use.
     * @return speed>0。
     */
    @Deprecated
    public boolean isApWorking(String ip) {
        // 通过速度和ip段共同判定是否连接指定AP
        int speed = wifiManager.getConnectionInfo().getLinkSpeed();
        RLog.d(TAG, "speed:" + speed);
        String localIp = NetworkUtil.getWifiIpString();
        RLog.d(TAG, "ip:" + localIp);
        // Link speed must be positive and NetworkUtil.isConnectAp must accept ip; the local IP
        // read above is only logged.
        return speed > 0 && NetworkUtil.isConnectAp(ip);
    }

    /**
     * 是否已开始等待网络切换
     */
    public boolean isStartAddNetwork() {
        return isStartAddNetwork.get();
    }

    @Override
    public Boolean doInBackground() throws Exception {
        long startTime = System.currentTimeMillis();
        mConnectWifiSuccess = syncWifi();
        RLog.d(TAG, "sync wifi use time:" + (System.currentTimeMillis() - startTime));
        // A cancelled sync returns false instead of throwing, so cancellation is not reported as
        // an error.
        if (!mConnectWifiSuccess && !isCancelled()) {
            throw new SyncWifiException(ErrorInfo.ERROR_WIFI_CONNECT_FAIL);
        }
        // The current SSID is read only for the log line below.
        String currentWifi = wifiManager.getConnectionInfo().getSSID();
        String targetWifi = mConnectionInfo.getSsid();
        RLog.d(TAG, "当前wifi:" + currentWifi + "  要连接的wifi:" + targetWifi);
        return mConnectWifiSuccess;
    }

    @Override
    public void onCancelled() {
        RLog.w(TAG, "onCancelled in sync wifi task ");
    }

    /**
     * 密钥类型
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }
}
