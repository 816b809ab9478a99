package com.renvivex.library.mc.callback;

/**
 * 接收消息回调接口
 */
public interface OnDataReceivedCallback {

    /**
     * 接收消息
     *
     * @param data    接收到的消息
     * @param topic   消息主题
     * @param traceId 消息的traceId
     */
    void onReceived(byte[] data, String topic, String traceId);
}
