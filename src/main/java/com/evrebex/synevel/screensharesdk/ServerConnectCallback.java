package com.evrebex.synevel.screensharesdk;

import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;
import com.evrebex.synevel.screensharesdk.status.WifiStatus;

/**
 * 连接服务端的状态回调接口
 */
public interface ServerConnectCallback {

    /**
     * 连接成功
     */
    default void onSuccess(ConnectionInfo connectionInfo) {
    }

    /**
     * 配置信息
     */
    void onSuccess(String appParamList);

    /**
     * 连接失败
     *
     * @param error 错误信息
     * @param msg   错误码
     */
    default void onError(ConnectionInfo connectionInfo, String error, int msg) {
    }

    /**
     * 连接失败
     *
     * @param errorMsg 错误信息
     * @param errorId  错误码
     */
    void onError(String errorMsg, int errorId);

    /**
     * 连接失败
     *
     * @param errorInfo 错误码
     */
    default void onError(ErrorInfo errorInfo) {
    }

    /**
     * @param connectionInfo 设备信息
     * @param errorInfo      错误码
     */
    default void onError(ConnectionInfo connectionInfo, ErrorInfo errorInfo) {
    }

    /**
     * 网络变化
     *
     * @param wifiStatus wifi
     */
    default void onWifiChange(WifiStatus wifiStatus) {
    }

    /**
     * 同步局域网状态
     */
    default void onSyncWifi(String status) {
    }
}
