/*
 * Recycles VideoFrame objects between a producer and a consumer through two bounded blocking
 * queues. The producer takes an empty frame with obtainBuffer, fills it and hands it over with
 * queueFilledBuffer. The consumer takes it with dequeueFilledBuffer and returns it with
 * releaseBuffer. All four calls either return at once or wait for a limited time, and they report
 * failure with null or false.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VideoFramePool {

    private static final int DEFAULT_MAX_CAPACITY = 20;

    private static final int DEFAULT_INIT_CAPACITY = 10;

    private BlockingQueue<VideoFrame> mEmptyBuffer;

    private BlockingQueue<VideoFrame> mFilledBuffer;

    private int mInitCapacity = DEFAULT_INIT_CAPACITY;

    private static final String TAG = "VideoFramePool";

    private static final boolean DEBUG = false;

    public VideoFramePool() {
        this(DEFAULT_INIT_CAPACITY, DEFAULT_MAX_CAPACITY);
    }

    /**
     * Both queues are bounded by initCount, and that many empty frames are created up front. A
     * zero or negative count makes LinkedBlockingQueue reject the capacity.
     */
    public VideoFramePool(int initCount, int maxCount) {
        mInitCapacity = initCount;
        mEmptyBuffer = new LinkedBlockingQueue<>(mInitCapacity);

        int i = 0;
        while (i < mInitCapacity) {
            if(mEmptyBuffer.offer(new VideoFrame())){
                i++;
            }
        }


        mFilledBuffer = new LinkedBlockingQueue<>(mInitCapacity);
    }

    /**
     * Waits up to timeout milliseconds and returns null if nothing arrives; obtainBuffer behaves
     * the same way.
     */
    public VideoFrame dequeueFilledBuffer(int timeout) throws InterruptedException {
        return mFilledBuffer.poll(timeout, TimeUnit.MILLISECONDS);
    }

    public VideoFrame obtainBuffer(int timeout) throws InterruptedException {
        return mEmptyBuffer.poll(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns false when the queue is full, and the frame is then held by neither queue;
     * releaseBuffer behaves the same way.
     */
    public boolean queueFilledBuffer(VideoFrame videoFrame) {
        return mFilledBuffer.offer(videoFrame);
    }

    public boolean releaseBuffer(VideoFrame videoFrame) {
        return mEmptyBuffer.offer(videoFrame);
    }
}
