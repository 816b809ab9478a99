/*
 * Connection stages: idle, connecting, then connected.
 */
package com.evrebex.synevel.screensharesdk.status;

/**
 * Declaration order gives ordinals 0 to 2, from IDLE up to CONNECTED.
 */
public enum ConnectStatus {
    /**
     * 空闲
     */
    IDLE,
    /**
     * 连接中
     */
    CONNECTING,
    /**
     * 连接成功
     */
    CONNECTED
}
