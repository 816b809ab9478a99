/*
 * Plain holder for the access-point IP, local IP, port, SSID, password and version. It is filled
 * through the six-argument constructor, the setters or the nested Builder, and read back through
 * the getters.
 */
package com.evrebex.synevel.aircode;

/**
 * QrcodeContent解析结果类
 */

public class QrcodeContent {
    private String mApIp;
    private String mLocalIp;
    private int mPort;
    private String mSSID;
    private String mPassword;
    private String mVersion;

    public String getApIp() {
        return mApIp;
    }

    public String getLocalIp() {
        return mLocalIp;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getPort() {
        return mPort;
    }

    public String getSSID() {
        return mSSID;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setApIp(String apIp) {
        this.mApIp = apIp;
    }

    public void setLocalIp(String localIp) {
        this.mLocalIp = localIp;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    public void setSSID(String ssid) {
        this.mSSID = ssid;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    @Override
    public String toString() {
        // Joins the fields with '/' in the order apIp, localIp, port, SSID, password, version;
        // unset strings print as "null", so a fresh instance gives null/null/0/null/null/null.
        return mApIp + "/" + mLocalIp + "/" + mPort + "/" + mSSID + "/" + mPassword + "/" + mVersion;
    }

    /**
     * The argument order puts version last, matching toString.
     */
    public QrcodeContent(String apIp, String localIp, int port, String SSID, String password, String version) {
        mApIp = apIp;
        mLocalIp = localIp;
        mPort = port;
        mSSID = SSID;
        mPassword = password;
        mVersion = version;
    }

    /**
     * Leaves every string null and mPort at 0.
     */
    public QrcodeContent() {

    }

    /**
     * Writes straight into the one instance made in its constructor.
     */
    public static class Builder {
        public QrcodeContent mQrcodeContent;

        public Builder() {
            mQrcodeContent = new QrcodeContent();
        }

        /**
         * Returns that same instance on every call, not a copy, so setters called after create
         * still change the object already returned.
         */
        public QrcodeContent create() {
            return mQrcodeContent;
        }

        public Builder setApIp(String apIp) {
            mQrcodeContent.mApIp = apIp;
            return this;
        }

        public Builder setLocalIp(String localIp) {
            mQrcodeContent.mLocalIp = localIp;
            return this;
        }

        public Builder setPort(int port) {
            mQrcodeContent.mPort = port;
            return this;
        }

        public Builder setSSID(String SSID) {
            mQrcodeContent.mSSID = SSID;
            return this;
        }

        /**
         * Sets the field that getPassword reads.
         */
        public Builder setSSIDPassword(String password) {
            mQrcodeContent.mPassword = password;
            return this;
        }

        public Builder setVersion(String version) {
            mQrcodeContent.mVersion = version;
            return this;
        }
    }
}
