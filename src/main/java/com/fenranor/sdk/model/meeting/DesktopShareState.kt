package com.fenranor.sdk.model.meeting

/**
 * 桌面共享状态
 */
enum class DesktopShareState {
    /** 未开始 */
    IDLE,

    /** 初始化 */
    INITIAL,

    /** 共享中 */
    SHARING,

    /** 暂停 */
    PAUSE,

    /** 重新开始 */
    RESTART

}
