/*
 * Holds mutable parameters for one server connection; connectType defaults to AP, authKey to a
 * fixed string and apPriority to true.
 */
package com.evrebex.synevel.screensharesdk.connection.task;

import com.evrebex.synevel.screensharesdk.ServerConnectCallback;

public class ConnectBean {
    /**
     * AP is 1 and LAN is 2, so each type has its own bit.
     */
    public static final int AP = 1;
    public static final int LAN = 1 << 1;
    public String apIp;
    public ServerConnectCallback listener;
    public int port;
    public boolean tryAgain;
    public String authKey = "SYNEVEL";
    public int connectType = AP;
    public String netIp;
    public boolean apPriority = true;
}
