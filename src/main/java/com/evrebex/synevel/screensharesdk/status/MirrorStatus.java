package com.evrebex.synevel.screensharesdk.status;

/**
 * 镜像状态
 */
public enum MirrorStatus {
    /**
     * 空闲
     */
    IDLE,
    /**
     * 准备镜像
     */
    PREPARE_MIRROR,
    /**
     * 屏幕镜像中
     */
    SCREEN_MIRRORING,
    /**
     * 摄像头镜像
     */
    CAMERA_MIRRORING,
    /**
     * 服务端退出了镜像
     */
    SERVER_EXIT,
    /**
     * 镜像失败
     */
    FAIL
}
