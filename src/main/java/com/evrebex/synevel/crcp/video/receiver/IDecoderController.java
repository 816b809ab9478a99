/*
 * Adapts the IVideoSink calls onto abstract hooks that a decoder subclass implements, adding
 * back-pressure to frame delivery. A shared atomic flag, set through setBufferIsFull, decides
 * whether feedVideoData forwards a frame to receiveData or refuses it. feedCursorData is not
 * defined here, so concrete subclasses must supply it.
 */
package com.evrebex.synevel.crcp.video.receiver;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IDecoderController implements IVideoSink{

    public abstract void onNotifyTcpInfo(int quality);
    public abstract void keepAspectRatio(boolean keepAspectRatio);
    public abstract void receiveData(ByteBuffer data, long timestamp);
    public abstract void teardown();

    /**
     * AtomicBoolean lets the flag be set from one thread and read on the feeding thread without
     * locking.
     */
    private AtomicBoolean mIsBufferFull = new AtomicBoolean(false);

    @Override
    public boolean feedVideoData(ByteBuffer data, long timestamp) {
        // When full, the frame is dropped before receiveData and false tells the caller it was not
        // accepted; otherwise the frame is forwarded and true is returned.
        if (mIsBufferFull.get()) {
            return false;
        }

        receiveData(data, timestamp);
        return true;
    }

    public void setBufferIsFull(boolean isFull) {
        mIsBufferFull.set(isFull);
    }

    @Override
    public void setNetworkQuality(int quality) {
        onNotifyTcpInfo(quality);
    }

    @Override
    public void setKeepAspectRatioEnabled(boolean keepAspectRatio) {
        keepAspectRatio(keepAspectRatio);
    }

    @Override
    public void close() {
        teardown();
    }
}
