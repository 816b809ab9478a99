package com.evrebex.synevel.aircode;

/**
 * Receiver address decoded from a PIN (air code) by AirCodeManager.parsePinCode.
 */
public class AirParseResult {
    private String mIp;
    private int mPort;

    public AirParseResult(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public String getIp() {
        return mIp;
    }

    public int getPort() {
        return mPort;
    }
}
