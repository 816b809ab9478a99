package com.evrebex.synevel.screensharesdk.remotecontrol;

import com.evrebex.synevel.screensharesdk.remotecontrol.bean.RemoteControlFeature;

/**
 * 远程控制监听
 */
public interface OnRemoteControlListener {
    /**
     * 双触控检查结果
     *
     * @param isReceive
     */
    void onDoubleCheckResult(boolean isReceive);
    /**
     * RemoteControlManager passes type through exactly as received, with no checks or mapping.
     * Like the other callbacks here, it is delivered only while a listener is registered.
     */
    void onNotifyTcpInfo(int type);

    /**
     * 开启触控结果
     *
     * @param code
     */
    void onOpenTouchResult(int code);

    /**
     * 远程控制退出，需断开连接
     */
    void onRemoteControlDisconnect();

    /**
     * 远程控制失败
     *
     * @param body     错误信息
     * @param errorCode 失败类型
     */
    void onRemoteControlFail(String body, int errorCode);

    /**
     * 端能力支持
     *
     * @param remoteControlFeature     控制类型
     */
    void onRemoteControlFeatures(RemoteControlFeature remoteControlFeature);

    /**
     * 远程控制被占用
     *
     * @param body 错误信息
     */
    void onRemoteControlOccupied(String body);

    /**
     * 远程控制被其他发送顶替
     *
     * @param body 错误信息
     */
    void onRemoteControlReplace(String body);

    /**
     * 远程控制成功
     */
    void onRemoteControlSuccess();

    /**
     * 开启触控花
     *
     * @param isReceive
     */
    void onTouchEnabled(boolean isReceive);

    /**
     * 获取系统音量回调
     *
     * @param volume
     */
    void onVolumeResult(int volume);
}
