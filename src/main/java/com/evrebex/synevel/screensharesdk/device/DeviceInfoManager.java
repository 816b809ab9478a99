/*
 * Reads properties of the connected receiver from the CRCP device-info offer, keyed by the current
 * CRCP session id, and writes key/value pairs into that same offer. The typed getters for os, UI
 * style, flavor, version and config all go through getProperty. getProperty returns an empty
 * string when the key is empty, the ConnectManager is missing or no connection is up.
 * getDeviceName reads the session's DeviceInfo directly instead, and falls back to the Wi-Fi name
 * of the client.
 */
package com.evrebex.synevel.screensharesdk.device;

import android.text.TextUtils;

import com.evrebex.synevel.crcp.info.DeviceInfo;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.ConnectManager;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

public class DeviceInfoManager implements IManager {

    private static final String TAG = "DeviceInfoManager";

    /**
     * crcp设备信息中关于接收端的os属性名
     */
    public static final String OS_NAME = "osName";

    /**
     * crcp设备信息中关于Android端界面风格的属性值
     */
    public static final String UI_STYLE_SYNEVEL = "synevel";
    public static final String UI_STYLE_GENERAL = "general";
    public static final String UI_STYLE_NEUTRAL = "neutral";
    public static final String UI_STYLE_TV = "tv";

    /**
     * crcp设备信息中关于Android设备类型的属性值
     */
    public static final String ANDROID = "Android";

    /**
     * crcp设备信息中关于flavor的属性名
     */
    public static final String FLAVOR = "flavor";

    /**
     * crcp设备信息中关于功能配置的属性名
     */
    public static final String FUN_CONFIG = "config";

    /**
     * 获取接受端设备名称，优先获取CRCP协议获取得到的接收端设备名称，
     * 若无则获取客户端连接的wifi名称
     */
    public String getDeviceName() {
        ScreenShare.getInstance().isConnected();
        // The device info is looked up by the current session id. A null result or an empty name
        // (null or "") both lead to the Wi-Fi name fallback below.
        DeviceInfo deviceInfo = CrcpManager.getInstance().getDeviceInfoOffer()
                .getDeviceInfo(CrcpManager.getInstance().getSessionId());
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            return deviceInfo.getDeviceName();
        } else {
            return NetworkUtil.getWifiName(ScreenShare.getInstance().getContext());
        }
    }


    /**
     * 获取接受端的os名称
     */
    public String getReceiverOs() {
        String os = getProperty(OS_NAME);
        RLog.d(TAG, "getOs: " + os);
        return os;
    }

    /**
     * 获取接受端的UI风格
     */
    public String getAndroidUiStyle() {
        String uiStyle = getProperty("ui_style");
        RLog.d(TAG, "getAndroidUiStyle: " + uiStyle);
        return uiStyle;
    }

    /**
     * 获取接受端的渠道(flavor)
     */
    public String getReceiverChannel() {
        String channel = getProperty(FLAVOR);
        RLog.d(TAG, "getReceiverChannel: " + channel);
        return channel;
    }

    /**
     * 获取接受端的版本
     */
    public String getReceiverVersion() {
        String version = getProperty("version");
        RLog.d(TAG, "getReceiverVersion: " + version);
        return version;
    }

    /**
     * 获取接受端的功能配置
     */
    public String getReceiverFunConfig() {
        String funConfig = getProperty(FUN_CONFIG);
        RLog.d(TAG, "getReceiverFunConfig: " + funConfig);
        return funConfig;
    }

    /**
     * 是否Android设备
     */
    public boolean isAndroidOs() {
        // When nothing is connected, getProperty yields "", so this returns false. The match
        // ignores case, so "android" also counts.
        return getReceiverOs().equalsIgnoreCase(ANDROID);
    }

    /**
     * Same case-insensitive check as isAndroidOs, so "windows" or "WINDOWS" both match.
     */
    public boolean isWindowOs() {
        return getReceiverOs().equalsIgnoreCase("Windows");
    }


    /**
     * 根据不同的key值获取接收端的property
     *
     * @param aKey 参数键
     * @return 返回key对应的值；key为空、ConnectManager为空或未连接时返回空字符串。
     */
    public String getProperty(String aKey) {
        String val;
        // TextUtils.isEmpty is true for both null and "", so either kind of key is rejected here.
        if (TextUtils.isEmpty(aKey)) {
            val = "";
            RLog.e(TAG, "The key is empty!!!");
        } else {
            ConnectManager connectManager = ScreenShare.getInstance().getConnectManager();
            if (connectManager == null) {
                val = "";
                RLog.e(TAG, "getProperty, Get that the ConnectManager class is null");
            } else if (connectManager.isConnected()) {
                CrcpManager crcpManager = CrcpManager.getInstance();
                val = crcpManager.getDeviceInfoOffer().getProperty(crcpManager.getSessionId(), aKey);
            } else {
                val = "";
                RLog.e(TAG, "getProperty, Currently there is no device connection, please connect after use");
            }
        }
        RLog.d(TAG, "getProperty, " + aKey + " = " + val);
        return val;
    }


    /**
     * 写入 Property
     *
     * @param key   键
     * @param value 需要存入的值
     */
    public boolean setProperty(String key, String value) {
        RLog.d(TAG, "setProperty, key: " + key + ", value: " + value);
        // Both parts must be non-empty. For example, ("flavor", "") and (null, "x") each return
        // false and write nothing.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            RLog.e(TAG, "setProperty error, because the key or the value is empty!!!");
            return false;
        }
        // Unlike getProperty, there is no connection or session check here. The pair is handed to
        // the device-info offer whether or not a receiver is connected.
        CrcpManager crcpManager = CrcpManager.getInstance();
        crcpManager.getDeviceInfoOffer().setProperty(key, value);
        return true;
    }


}
