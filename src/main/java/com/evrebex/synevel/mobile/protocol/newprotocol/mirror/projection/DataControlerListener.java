/*
 * Callbacks through which the frame sender tells the encoding side when to start and stop, how
 * full its send queue is, what the debug statistics are, and what the new maximum output size is.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection;

import com.evrebex.synevel.mobile.protocol.base.ViewBoardData;

public interface DataControlerListener {

    /**
     * 开始编码
     */
    void onMirrorStartEncode();

    /**
     * 停止编码
     */
    void onMirrorStopEncode();

    /**
     * 缓存已满通知编码线程
     * @param isFull true:满了 false:没满
     */
    void onBufferIsFull(boolean isFull);

    /**
     * 缓存队列反馈回调来通知编码线程增减码率
     * @param count mDataList.size()
     */
    void onBufferCountFeedback(int count);

    void onViewBoardData(ViewBoardData data);

    void onResolutionChange(int width, int height);
}
