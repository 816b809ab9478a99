/*
 * Public static facade for the message center SDK. Each method forwards to MessageCenterCore,
 * except the identity getters, which read MCConfiguration. The getters for CID, device id, app id
 * and domain first check MessageCenterCore.isInit and throw IllegalStateException when it is
 * false. Connection listeners and the data callback are handed to the core here. bind and unbind
 * each come in a form with a ResultCallback and a form without one.
 */
package com.renvivex.library.mc;

import android.content.Context;

import com.renvivex.library.mc.callback.OnConnectionChangedListener;
import com.renvivex.library.mc.callback.OnDataReceivedCallback;
import com.renvivex.library.mc.callback.ResultCallback;
import com.renvivex.library.mc.core.MessageCenterCore;
import com.renvivex.library.mc.data.MCConfiguration;

import java.util.Map;

/**
 * 消息中心SDK的对外接口
 */
public class RenvivexMessageCenter {

    /**
     * 初始化SDK
     *
     * @param appContext app的全局context上下文
     */
    public static void init(Context appContext) {
        // Must precede getCID, getDeviceId, getAppId and getDomain, which throw until
        // MessageCenterCore reports it is initialized.
        MessageCenterCore.init(appContext);
    }

    /**
     * 连接云端
     *
     * @param appContext app的全局context上下文
     */
    public static void connect(Context appContext) {
        // Passes null extras, so this form and the two-argument form reach the same core connect
        // call.
        connect(appContext, null);
    }

    /**
     * 连接云端
     *
     * @param appContext app的全局context上下文
     * @param extras     额外参数
     */
    public static void connect(Context appContext, Map<String, String> extras) {
        MessageCenterCore.connect(appContext, extras);
    }

    /**
     * 注册监听事件，用作连接状态变更监听
     *
     * @param listener 连接状态回调
     */
    public static void addOnConnectionChangedListener(OnConnectionChangedListener listener) {
        MessageCenterCore.addOnConnectionChangedListener(listener);
    }

    /**
     * 移除监听事件
     *
     * @param listener 连接状态回调
     */
    public static void removeOnConnectionChangedListener(OnConnectionChangedListener listener) {
        MessageCenterCore.removeOnConnectionChangedListener(listener);
    }

    /**
     * 设置接收消息回调
     *
     * @param onDataReceivedCallback 接收消息回调
     */
    public static void setOnDataReceivedCallback(OnDataReceivedCallback onDataReceivedCallback) {
        MessageCenterCore.setOnDataReceivedCallback(onDataReceivedCallback);
    }

    /**
     * 断开与云端的连接
     */
    public static void disconnect() {
        MessageCenterCore.disconnect();
    }

    /**
     * 断开已有连接并重连
     */
    public static void reconnect() {
        MessageCenterCore.reconnect();
    }

    /**
     * 获取状态
     */
    public static boolean isConnected() {
        return MessageCenterCore.isConnected();
    }

    /**
     * 绑定
     *
     * @param alias 需要绑定的alias
     * @param did   需要绑定的did
     * @param token token
     */
    public static void bind(String alias, String did, String token) {
        // This overload passes no ResultCallback. Use the four-argument form to receive a result
        // code.
        MessageCenterCore.bind(alias, did, token);
    }

    /**
     * 解绑
     *
     * @param alias 需要解绑的alias
     */
    public static void unbind(String alias) {
        // Same pairing as bind: this form takes no ResultCallback, and the two-argument form does.
        MessageCenterCore.unbind(alias);
    }

    /**
     * 绑定
     *
     * @param alias  需要绑定的alias
     * @param did    需要绑定的did
     * @param token  token
     * @param resultCallback 绑定结果回调
     */
    public static void bind(String alias, String did, String token, ResultCallback resultCallback) {
        MessageCenterCore.bind(alias, did, token, resultCallback);
    }

    /**
     * 解绑
     *
     * @param alias 需要解绑的alias
     * @param resultCallback 解绑结果回调
     */
    public static void unbind(String alias, ResultCallback resultCallback) {
        MessageCenterCore.unbind(alias, resultCallback);
    }

    /**
     * 获取预设心跳间隔
     *
     * @return 心跳间隔
     */
    public static int getHeartbeat() {
        // The getter and the setter both go straight to the core, so the value is whatever the
        // core holds.
        return MessageCenterCore.getHeartbeat();
    }

    /**
     * 设置预设心跳间隔
     *
     * @param heartbeat 心跳间隔
     */
    public static void setHeartbeat(int heartbeat) {
        MessageCenterCore.setHeartbeat(heartbeat);
    }

    /**
     * 获取内置CID
     *
     * @return CID
     */
    public static String getCID() {
        // Checks isInit first. When it is false, this throws IllegalStateException instead of
        // reading MCConfiguration.
        if (MessageCenterCore.isInit()) {
            return MCConfiguration.getCid();
        } else {
            throw new IllegalStateException("RenvivexMessageCenter need to be initialized");
        }
    }

    /**
     * 获取内置DeviceId
     *
     * @return deviceId
     */
    public static String getDeviceId() {
        // Same init guard as getCID. The value comes from MCConfiguration, not from
        // Utils.getDeviceId.
        if (MessageCenterCore.isInit()) {
            return MCConfiguration.getDeviceId();
        } else {
            throw new IllegalStateException("RenvivexMessageCenter need to be initialized");
        }
    }

    /**
     * 获取app的appId
     *
     * @return appId
     */
    public static String getAppId() {
        // Same init guard as getCID, before reading the app id from MCConfiguration.
        if (MessageCenterCore.isInit()) {
            return MCConfiguration.getAppId();
        } else {
            throw new IllegalStateException("RenvivexMessageCenter need to be initialized");
        }
    }

    /**
     * 获取服务器的域名
     *
     * @return domain
     */
    public static String getDomain() {
        // Same init guard. The domain is read from MCConfiguration.
        if (MessageCenterCore.isInit()) {
            return MCConfiguration.getDomain();
        } else {
            throw new IllegalStateException("RenvivexMessageCenter need to be initialized");
        }
    }

}
