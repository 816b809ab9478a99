/*
 * Buffers encoded frames between the encoder and the transport and sends them on a background
 * thread. The encoder hands each frame to addPackage, which wraps it in a pooled PayloadData and
 * puts it on a bounded queue. The loop launched by start polls that queue, passes each frame to
 * the DataSender given by setSender, and returns the wrapper to the pool. Queue depth and send
 * failures go back through the DataControlerListener so the encoder can slow down. setSender must
 * come before start, and teardown stops the loop, empties the queue and releases the pool.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection;

import com.evrebex.synevel.crcp.video.sender.DataSender;
import com.evrebex.synevel.crcp.video.sender.IDataController;
import com.evrebex.synevel.mobile.protocol.base.PayloadData;
import com.evrebex.synevel.mobile.protocol.base.PayloadDataPool;
import com.evrebex.synevel.mobile.protocol.base.ViewBoardData;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.ThreadUtils;
import com.evrebex.synevel.screensharesdk.mirror.MirrorHelper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataController implements IDataController {

    /**
     * Queue capacity. Half of it, 4, is the depth at or above which the listener is told the
     * buffer is full.
     */
    private static final int MAX_BUFFER_COUNT = 8;

    private static final String TAG = "DataController";

    private DataSender mSender;

    /**
     * Shared by the encoder thread in addPackage and the send thread started in start; the
     * blocking deque carries that hand-off without extra locking.
     */
    private final LinkedBlockingDeque<PayloadData> mDataList = new LinkedBlockingDeque<>(MAX_BUFFER_COUNT);

    private DataControlerListener mOnDataControllerListener;

    /**
     * Cleared by teardown. The send loop checks it on each pass and between retries, so it ends
     * after its current poll, sleep or send.
     */
    private AtomicBoolean mIsStart = new AtomicBoolean(false);

    private int mFps = 30;

    /**
     * 编码成功后添加到编码集合
     * @param data 编码数据
     * @param length 数据长度
     * @param timeStamp 时间戳
     */
    public void addPackage(byte[] data, int length, long timeStamp) {
        // If the pool gives no wrapper, the frame is dropped and the listener hears nothing about
        // it.
        PayloadData payloadData = PayloadDataPool.obtain();
        if (payloadData == null) {
            RLog.e(TAG,"payloadData obtain fail");
            return;
        }
        payloadData.setLength(length);
        payloadData.setTimeStamp(timeStamp);
        payloadData.setData(data);
        // The queue is created with the controller, so every frame is queued.
        try {
            // 这里会自动阻塞 法则：满了等待空出
            mDataList.put(payloadData);

            // Example: once a fourth frame is queued the size is 4, which meets 8/2, so
            // onBufferIsFull(true) is sent; at size 3 the listener gets onBufferCountFeedback(3)
            // instead.
            if (mDataList.size() >= MAX_BUFFER_COUNT/2) {
                RLog.d(TAG, "put Send buffer is full");
                mOnDataControllerListener.onBufferIsFull(true);
            } else {
                mOnDataControllerListener.onBufferCountFeedback(mDataList.size());
            }

        } catch (InterruptedException e) {
            RLog.d(TAG , "addPackage: error" +e.getMessage());
        }

    }


    public DataController() {
    }

    /**
     * Key frame requests are forwarded to MirrorHelper rather than handled here.
     */
    @Override
    public void requestKeyFrame() {
        MirrorHelper.getInstance().sendKeyFrame();
    }

    @Override
    public void setFramerate(int framerate) {

    }

    @Override
    public void setBitrate(int bitrate) {
    }

    public void setFps(int fps){
        mFps = fps;
    }

    /**
     * Only forwarded to the listener; this class does not store the size.
     */
    @Override
    public void setMaxOutputSize(int width, int height) {
        RLog.i(TAG, "setMaxOutputSize:" + width + "/" + height);
        if (mOnDataControllerListener != null) {
            mOnDataControllerListener.onResolutionChange(width,height);
        }
    }

    /**
     * 设置 编码回调
     * @param onDataControlerListener 回调
     */
    public void setOnDataControlerListener(DataControlerListener onDataControlerListener) {
        mOnDataControllerListener = onDataControlerListener;
    }

    @Override
    public void setSender(DataSender dataSender) {
        mSender = dataSender;
    }

    /**
     * The loop calls mSender for every frame, so setSender must run first. onMirrorStartEncode is
     * sent after the loop is queued on the cached pool, so the encoder may begin filling the queue
     * while the thread is still starting.
     */
    @Override
    public void start() {
        RLog.i(TAG , "onStart mOnDataControllerListener" +mOnDataControllerListener);
        mIsStart.set(true);
        // 开启子线程来管理 编码后的数据的发送，如果发送失败可以统一在这里做处理
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                //发送的帧率控制 防止过快地一次性将队列的发送完
                long sendIntervalMs = 8;
                long fpsTimeStamp = 0;
                long sendPackageStamp = 0;
                long sendFrameCounter = 0;
                long lastTime = 0; // 单位：ns
                int sendBytes = 0;
                while (mIsStart.get()) {
                    // Pacing in milliseconds: if the last poll began 3 ms ago, the thread sleeps 5
                    // ms, so polls are at least 8 ms apart, about 125 per second at most. On the
                    // first pass the stamp is 0, the gap is large and there is no sleep; a
                    // negative gap counts as a full interval, so the sleep time is never negative.
                    long nowStamp = System.nanoTime() / 1000000;
                    long timeGap = nowStamp - sendPackageStamp;
                    if (timeGap < 0) {
                        timeGap =sendIntervalMs;
                    }
                    if (timeGap < sendIntervalMs){
                        Thread.sleep(sendIntervalMs - timeGap);
                    }
                    sendPackageStamp = System.nanoTime() / 1000000;

                    // mDataList是阻塞队列，这里什么都做不了，只能等
                    PayloadData data = mDataList.poll(500, TimeUnit.MILLISECONDS);
                    // A null poll after 500 ms skips this loop and returns to pacing. The loop
                    // handles one frame: it exits through the break after a successful send, and
                    // after a failure it sleeps 20 ms and sends the same frame again until it
                    // succeeds or mIsStart is cleared.
                    while (data != null && mIsStart.get()) {
                        boolean sendResult = mSender.sendData(data.getData(),
                                                              data.getLength(),
                                                              data.getTimeStamp());
                        // The full signal is recomputed after every send attempt. At depth 4 or
                        // more it is true; otherwise it follows the send result, so a successful
                        // send at low depth clears it.
                        if (mDataList.size() >= MAX_BUFFER_COUNT/2) {
                            RLog.d(TAG, "poll Send buffer is full");
                            mOnDataControllerListener.onBufferIsFull(true);
                        }else {
                            mOnDataControllerListener.onBufferIsFull(!sendResult);
                        }

                        //发送失败后需暂停一定时间。否则队列一下清空，处理压力大
                        if (!sendResult) {
                            long ts = System.nanoTime();
                            long gap = ts - lastTime;
                            // The gap is in nanoseconds, so the failure log is written at most
                            // once per half second while retries go on every 20 ms.
                            if (gap > 500000000) {
                                lastTime = ts;
                                RLog.d(TAG, "Send error, check crcp or ScreenShareReceiver!!!");
                            }
                            Thread.sleep(20);
                            continue;
                        }

                        // debug mode feedback UI
                        if (ScreenShare.getInstance().getDebug()) {
                            if (System.currentTimeMillis() - fpsTimeStamp > 1000) {
                                if (mOnDataControllerListener != null) {
                                    int speed = sendBytes / 1024;
                                    // Averages the encode delay summed in MirrorHelper over the
                                    // frames counted, then zeroes that sum for the next window.
                                    int collectMs = 0;
                                    if (sendFrameCounter > 0) {
                                        collectMs = (int) (MirrorHelper.sTotalEncodeDelay.get()  / sendFrameCounter) ;
                                        MirrorHelper.sTotalEncodeDelay.set(0);
                                    }
                                    ViewBoardData viewBoardData = new ViewBoardData.Builder()
                                            .setFpsText("发送帧率: " + sendFrameCounter)
                                            .setSpeedText("发送速率: " + speed + "kb/s")
                                            .setDelayText("采集编码耗时: " + collectMs + "ms")
                                            .build();
                                    mOnDataControllerListener.onViewBoardData(viewBoardData);
                                    fpsTimeStamp = System.currentTimeMillis();
                                    sendBytes = 0;
                                    sendFrameCounter = 0;
                                }
                            } else {
                                sendFrameCounter++;
                                sendBytes += data.getLength();
                            }
                        }
                        // Only frames that were sent successfully reach this point, so the wrapper
                        // goes back to the pool after the sender has used its data.
                        PayloadDataPool.recycle(data);
                        break;
                    }
                }
                RLog.d(TAG, "Send data end");
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {

            }
        });
        if (mOnDataControllerListener != null) {
            mOnDataControllerListener.onMirrorStartEncode();
        }
    }

    @Override
    public void teardown() {
        RLog.d(TAG, "teardown");
        // Clearing the flag stops the send loop after its current wait; clearing the queue drops
        // frames not yet sent, and only then is the pool released.
        mIsStart.set(false);
        mDataList.clear();
        PayloadDataPool.release();
        if (mOnDataControllerListener != null) {
            mOnDataControllerListener.onMirrorStopEncode();
        }
    }

}
