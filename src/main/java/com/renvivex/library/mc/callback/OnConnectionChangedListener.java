package com.renvivex.library.mc.callback;

/**
 * 连接状态监听接口
 */
public interface OnConnectionChangedListener {

    /**
     * 当前连接状态已变化
     *
     * @param isConnected true-已连接，false-未连接
     */
    void onConnectionChanged(boolean isConnected);
}
