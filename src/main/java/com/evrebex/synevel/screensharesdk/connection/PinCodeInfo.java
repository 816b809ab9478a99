/*
 * Holds an IP and port pair; the no-argument constructor leaves the IP null and the port 0.
 */
package com.evrebex.synevel.screensharesdk.connection;

public class PinCodeInfo {
    private String mIp;
    private int mPort;

    public PinCodeInfo(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public PinCodeInfo() {

    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }
}
