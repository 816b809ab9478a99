/*
 * Wi-Fi join callbacks; onStart defaults to a no-op, so only success, failure and status changes
 * must be implemented.
 */
package com.evrebex.synevel.screensharesdk.connection.wifi;

import com.evrebex.synevel.screensharesdk.status.WifiStatus;

public interface IConnectWifiListener {

    default void onStart(String ssid) {

    }

    void onSuccess(String ssid);

    void onFail(int code, String msg);

    void onWifiChange(WifiStatus status);
}
