/*
 * Declares an AP/LAN connection type and a private helper that asks the CrcpManager singleton to
 * connect to a host and port through a callback.
 */
package com.evrebex.synevel.screensharesdk.connection.task;

import com.evrebex.synevel.crcp.ConnectCallback;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;

public class ConnectTask {
    public enum ConnectType {
        AP,
        LAN,
    }

    public void connectToServer(ConnectBean bean) {

    }

    private void connectServer(String host, int port) {
        CrcpManager.getInstance().connectToServer(host, port, new CrcpManager.OnCrcpConnectCallback() {
            @Override
            public void onConnectSuccess() {

            }

            @Override
            public void onConnectFail(int errorCode) {

            }

            // Answers false to the safe-mode query for every connection started by this helper.
            @Override
            public boolean isSafeModeNeeded() {
                return false;
            }

            @Override
            public void requestSafeModeCode(ConnectCallback.SafeModeCodeChecker checker) {

            }
        });
    }
}
