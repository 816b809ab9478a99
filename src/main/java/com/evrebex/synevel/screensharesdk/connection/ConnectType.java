package com.evrebex.synevel.screensharesdk.connection;

/**
 * Records how connection info was obtained. ConnectionInfo defaults to QR_CODE.
 */
public enum ConnectType {
    /**
     * DEFAULT
     */
    IDLE,

    /**
     * PIN码
     */
    PIN_CODE,

    /**
     * 二维码
     */
    QR_CODE,

    /**
     * NFC
     */
    NFC_CODE,

    /**
     * 使用网络服务发现接口
     */
    NSD,

    /**
     * 使用历史连接记录
     */
    DB_RECORD,

    /**
     * wifi p2p 方式
     */
    WIFI_P2P,
}
