package com.synevel.cowork.screenshare

import android.content.Context

/**
 * Screenshare SDK 核心接口。
 */
interface ScreenshareApi {

    /** 注入 Context */
    fun attachContext(context: Context)

    /**
     * custom is nullable, so implementations must accept init without custom settings.
     */
    fun init(custom: Map<String, String>?)

    fun connect(address: String, callback: ConnectCallback)

    fun disconnect()

    /** 开始屏幕镜像投射 */
    fun startScreenMirror()

    /** 停止屏幕镜像投射 */
    fun stopScreenMirror()

    /**
     * 设置属性
     * @return true 表示设置成功，false 表示失败
     */
    fun setProperty(key: String?, value: String?): Boolean

    /** 获取属性 */
    fun getProperty(key: String?): String?

    /** 通过二维码连接 */
    fun connectByQrcode(content: String, callback: ConnectCallback)

    /** 通过 NFC 连接 */
    fun connectByNfc(params: HashMap<String, String>, callback: ConnectCallback)

    /** 取消正在进行的连接任务并移除网络 */
    fun cancelConnectTaskAndRemoveNet()

    /** 获取接收端网络信息 */
    fun getReceiverNetInfo(): HashMap<String, Any>

    /** 设置是否强制使用新的 AP 配置 */
    fun setIsForceUseNewApConfig(isForce: Boolean = false)

    /**
     * Takes a single listener. Whether a later call replaces an earlier one depends on the
     * implementation.
     */
    fun setScreenShareListener(listener: ScreenShareListener)

    /** 销毁 SDK */
    fun destroy()

    /**
     * 连接回调。
     */
    interface ConnectCallback {
        /**
         * @param code 失败码
         * @param type 失败原因类型字符串
         */
        fun onFailed(code: Int, type: String?)

        /**
         * 本地连接成功时回调。
         *
         * @param ip 接收端 IP
         * @param config 配置字符串
         */
        fun onLocalSuccess(ip: String, config: String)

        /**
         * 远端连接成功时回调。
         */
        fun onRemoteSuccess(ip: String)
    }

    /**
     * state is a bare Int, and no constants for its values are declared here.
     */
    interface ScreenShareListener {
        /** 投屏被取消时回调 */
        fun onScreenShareCancelled()

        /** 设备状态变化通知 */
        fun onStateChanged(state: Int)
    }
}
