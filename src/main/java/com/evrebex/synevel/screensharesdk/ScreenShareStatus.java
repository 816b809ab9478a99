package com.evrebex.synevel.screensharesdk;

/**
 * 当前的串流状态
 */
@Deprecated
public enum ScreenShareStatus {

    /**
     * 空闲状态:未开始任何串流
     */
    IDLE,

    /**
     * 连接中
     */
    CONNECTING,

    /**
     * 已连接
     */
    CONNECTED,

    /**
     * 准备进行屏幕串流
     */
    PREPARE_MIRROR,

    /**
     * 屏幕串流中
     */
    SCREEN_MIRRORING,

    /**
     * 摄像头串流中
     */
    CAMERA_MIRRORING
}
