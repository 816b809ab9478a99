/*
 * Carries where and how to reach a receiver: LAN IP, AP IP, port, hotspot SSID and password, a
 * version string and the way the info was obtained. Two static factories build it from a parsed
 * air code or a QR code, and ConnectSession reads the AP or LAN IP and the port from it.
 */
package com.evrebex.synevel.screensharesdk.connection;

import com.evrebex.synevel.aircode.AirParseResult;
import com.evrebex.synevel.aircode.QrcodeContent;

/**
 * @ClassName: ConnectionInfo
 * @Description: 连接信息，可扩展
 */
public class ConnectionInfo {

    private static final String TAG = "ConnectionInfo";

    /**
     * 服务端热点SSID
     */
    private String mSSID;

    private String mPassword;

    private String mAp;

    private String mIp;

    private int mPort;

    private String mVersion;

    /**
     * 连接类型
     */
    private transient ConnectType mType = ConnectType.QR_CODE;

    public ConnectionInfo() {
    }

    /**
     * The air code gives one IP, which is stored as both LAN and AP address so either connect type
     * reaches it; SSID and password stay null and the version is fixed to "new".
     */
    public static ConnectionInfo transformAirCodeContent(AirParseResult parseResult) {
        ConnectionInfo connectionInfo = new ConnectionInfo();

        connectionInfo.setIp(parseResult.getIp());
        connectionInfo.setApIp(parseResult.getIp());
        connectionInfo.setPort(parseResult.getPort());
        connectionInfo.setType(ConnectType.PIN_CODE);
        connectionInfo.setVersion("new");
        return connectionInfo;
    }

    public static ConnectionInfo transformQrcodeContent(QrcodeContent content) {
        ConnectionInfo connectionInfo = new ConnectionInfo();
        // A null content yields an empty info: null addresses, port 0 and type QR_CODE.
        if (content == null) {
            return connectionInfo;
        }
        connectionInfo.setApIp(content.getApIp());
        connectionInfo.setIp(content.getLocalIp());
        connectionInfo.setPort(content.getPort());
        connectionInfo.setSsid(content.getSSID());
        connectionInfo.setPassword(content.getPassword());
        connectionInfo.setType(ConnectType.QR_CODE);
        connectionInfo.setVersion(content.getVersion());
        return connectionInfo;
    }

    public String getApIp() {
        return mAp;
    }

    public String getIp() {
        return mIp;
    }

    public String getPassword() {
        return mPassword;
    }


    public int getPort() {
        return mPort;
    }


    public String getSsid() {
        return mSSID;
    }


    public ConnectType getType() {
        return mType;
    }


    public String getVersion() {
        return mVersion;
    }


    public void setApIp(String ap) {
        mAp = ap;
    }


    public void setIp(String ip) {
        mIp = ip;
    }


    public void setPassword(String password) {
        mPassword = password;
    }


    public void setPort(int port) {
        mPort = port;
    }


    public void setSsid(String SSID) {
        mSSID = SSID;
    }


    public void setType(ConnectType type) {
        mType = type;
    }


    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        return "ConnectionInfo{" +
                "mSSID='" + mSSID + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mAp='" + mAp + '\'' +
                ", mIp='" + mIp + '\'' +
                ", mPort=" + mPort +
                ", mVersion='" + mVersion + '\'' +
                ", mType=" + mType +
                '}';
    }
}
