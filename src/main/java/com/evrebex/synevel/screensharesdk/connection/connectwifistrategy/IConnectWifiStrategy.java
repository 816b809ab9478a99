/*
 * Common contract for Wi-Fi connection strategies: connect starts an attempt whose outcome is
 * reported through WifiListener, and cancel stops it. deleteConfig does nothing by default and
 * returns false.
 */
package com.evrebex.synevel.screensharesdk.connection.connectwifistrategy;

import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;

public interface IConnectWifiStrategy {

    void connect(ConnectionInfo connectionInfo, WifiListener listener);

    void cancel();

    /**
     * 用于注销临时配置,由{@link ImplicitConnectWifiStrategy}实现
     */
    default boolean deleteConfig() {
        return false;
    }

    interface WifiListener {

        void onSuccess();

        void onFail(ErrorInfo errorInfo);
    }
}
