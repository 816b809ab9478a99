/*
 * Decodes an H.264 stream with a MediaCodec in asynchronous mode and renders it to a surface the
 * caller supplies. Start, stop, release and render toggles are posted to a handler on the main
 * looper, which configures, starts, stops and releases the codec. Frames are pushed by
 * addVideoFrame on the caller's thread. The two sides meet in mInputBufferIndexQueue: the codec
 * callback enqueues free input-buffer indices, and addVideoFrame polls for one and copies the
 * frame into it. The volatile mState is shared by all three threads, and initWithSurface must come
 * before start because configuration rejects a missing or invalid surface.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class AsyncVideoHwDecoder extends AbsVideoHwDecoder {

    private static final String MIME_H264 = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * Handler message codes. Each public request removes any pending message with the same code
     * before sending, so repeated calls collapse into one.
     */
    private static final int WHAT_CONFIG_START = 0x02;

    private static final int WHAT_STOP = 0x03;

    private static final int WHAT_RELEASE = 0x04;

    private static final int WHAT_PAUSE_RENDER = 0x101;

    private static final int WHAT_RESUME_RENDER = 0x102;

    private static final String TAG = "AsyncVideoHWDecoder";

    private static final int STATE_UNINITIALIZED = 0x01;

    private static final int STATE_CONFIGURED = 0x02;

    private static final int STATE_EXECUTING = 0x03;

    private static final int STATE_STOPPED = 0x04;

    private static final int STATE_RELEASED = 0x05;

    /**
     * Written by the handler, the codec callback and the public stop and release methods. It is
     * volatile so the feeding loop in addVideoFrame sees a stop or release promptly.
     */
    private volatile int mState = STATE_UNINITIALIZED;

    /**
     * Holds free codec input-buffer indices, added by onInputBufferAvailable and taken by
     * addVideoFrame. It is unbounded and is cleared only when the codec is recreated after an
     * exception.
     */
    private BlockingDeque<Integer> mInputBufferIndexQueue;

    private MediaCodec mH264Decoder;

    private Surface mSurface;

    /**
     * Defaults to 1280x720 until initWithSurface replaces it.
     */
    private Size mDecodeSize;

    /**
     * Passed as the render flag of releaseOutputBuffer: true draws each decoded frame to the
     * surface, false drops it.
     */
    private boolean mIsNeedRender = true;

    private volatile Handler mHandler;

    /**
     * Both times are elapsedRealtime milliseconds.
     */
    private long mLastFeedInputBufferTime = 0;

    /**
     * Starts at Long.MAX_VALUE so the stall test cannot fire before the first decoded frame,
     * because any feed time minus it is negative.
     */
    private long mLastOutputFrameTime = Long.MAX_VALUE;

    private boolean mIsSpsCome = false;

    private MediaCodec.Callback codecCallback = new MediaCodec.Callback() {

        // Lives in the callback object, which is reused when the codec is recreated, so the
        // first-frame event fires once per decoder instance.
        private boolean isFirstFrameCome = false;

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            RLog.i(TAG, mUserId + "-->onOutputFormatChanged: " + "format=" + format.toString());
            // Repeats the visible-size computation of onFormatChanged for logging only; the
            // listener is notified through onFormatChanged.
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            if (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
                width = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT);
            }
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
                height = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);
            }

            RLog.d(TAG, "onOutputFormatChanged width: " + width + ", height: " + height);
            onFormatChanged(format);
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            if (isDebug()) {
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append(mUserId).append("-->").append("onInputBufferAvailable")
                        .append(": index=").append(index);
            }
            // Indices that arrive while the codec is not executing are dropped rather than queued.
            if (mState != STATE_EXECUTING) {
                return;
            }

            checkDecodingStatus();

            mInputBufferIndexQueue.add(index);
        }

        // Treats input as stalled when the last feed is more than 3 s after the last output. After
        // reporting, the output time is pushed 20 s past that feed. For example, a report at feed
        // time 10000 sets the output time to 30000, so the next report needs a feed after 33000
        // unless a real frame arrives first.
        private void checkDecodingStatus() {
            //check whether stuck
            if (mLastFeedInputBufferTime - mLastOutputFrameTime > 3 * 1000L) {
                onInputStreamMayErr();
                mLastOutputFrameTime = mLastFeedInputBufferTime + 20 * 1000L;
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (isDebug()) {
                String name = Thread.currentThread().getName();
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append(">>").append(name).append("<<").append(mUserId)
                        .append("-->").append("onOutputBufferAvailable")
                        .append(": index=").append(index).append(", ")
                        .append("BufferInfo=").append(info.toString());
            }
            if (info != null) {
                // End of stream calls stop(), which marks the state stopped at once and posts the
                // codec stop to the handler.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // when a last frame come
                    RLog.d(TAG, "Reach the end of stream");
                    stop();
                } else if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    // when a key-frame come
                    RLog.d(TAG, "This is key frame");
                }
            }
            if (!isFirstFrameCome) {
                onFirstFrameCome();
                isFirstFrameCome = true;
            }
            if (mH264Decoder != null) {
                try {
                    // Recorded before the release call, so the stall check sees this output even
                    // if the release throws.
                    mLastOutputFrameTime = SystemClock.elapsedRealtime();

                    mH264Decoder.releaseOutputBuffer(index, mIsNeedRender);
                } catch (IllegalStateException e) {
                    RLog.i(TAG, "onInputBufferAvailable: IllegalStateException" +
                            "-->State=" + mState + " when release output buffer");
                    stopAndRelease();
                }
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            stopAndRelease();
        }

        private void stopAndRelease() {
        }
    };

    private Handler.Callback mEventCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main looper. Config/start is allowed only from UNINITIALIZED, stop only
            // from EXECUTING or STOPPED with a codec, and release only from CONFIGURED, STOPPED,
            // EXECUTING or RELEASED. Any other state is only logged.
            switch (msg.what) {
                case WHAT_CONFIG_START: {
                    if (mState != STATE_UNINITIALIZED) {
                        printIllegalStatusLog("Start");
                    } else {
                        configAndStart();
                    }
                    break;
                }
                case WHAT_STOP: {
                    // stop() sets STOPPED before posting, so the STOPPED case with a live codec is
                    // the normal path here.
                    if (mState != STATE_EXECUTING && (mState != STATE_STOPPED || mH264Decoder == null)) {
                        printIllegalStatusLog("Stop");
                    } else {
                        stopDecoder();
                    }
                    break;
                }
                case WHAT_RELEASE: {
                    switch (mState) {
                        case STATE_CONFIGURED:
                        case STATE_STOPPED:
                        case STATE_RELEASED:
                        // release() sets RELEASED before posting, which is why RELEASED is
                        // accepted; releaseDecoder handles a null codec.
                        case STATE_EXECUTING: {
                            releaseDecoder();
                            releaseResource();
                            quitLooper();
                            break;
                        }
                        default:
                            printIllegalStatusLog("Release");
                            break;
                    }
                    break;
                }
                case WHAT_PAUSE_RENDER: {
                    setRender(false);
                    break;
                }
                case WHAT_RESUME_RENDER: {
                    setRender(true);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };

    public AsyncVideoHwDecoder() {
        // The handler must exist before any public request, since each request posts to it.
        mDecodeSize = new Size(1280, 720);
        initHandler();
        mInputBufferIndexQueue = new LinkedBlockingDeque<>();
    }

    private String getStatusStr() {
        switch (mState) {
            case STATE_UNINITIALIZED: {
                return "Uninitialized";
            }
            case STATE_CONFIGURED: {
                return "Configured";
            }
            case STATE_EXECUTING: {
                return "Executing";
            }
            case STATE_STOPPED: {
                return "Stopped";
            }
            case STATE_RELEASED: {
                return "Released";
            }
            default: {
                return "UnKnow";
            }
        }
    }

    /**
     * Runs on the main looper for WHAT_CONFIG_START, and on the feeding thread when the codec is
     * recreated.
     */
    private void configAndStart() {
        mIsSpsCome = false;
        boolean isConfigureSuccess = configureDecoder(mSurface, mDecodeSize.getWidth(),
                mDecodeSize.getHeight());

        if (isConfigureSuccess) {
            try {
                // The prepared listener runs before start, with the codec configured but not yet
                // executing. If start throws CodecException, the state stays CONFIGURED and any
                // later start request is refused.
                if (mOnDecoderPreparedListener != null) {
                    mOnDecoderPreparedListener.onDecoderPrepared();
                }
                startDecoder();
            } catch (MediaCodec.CodecException e) {
                RLog.e(TAG, mUserId + "-->configAndStart: ", e);
            }
        } else {
            RLog.w(TAG, mUserId + "-->prepare: STATIC configure failed");
        }
    }

    @SuppressLint("WrongConstant")
    private boolean configureDecoder(Surface surface, int width, int height) {
        RLog.i(TAG, mUserId + "-->configureDecoder: " +
                "Config decoder manually:" + "with=" + width + "height=" + height);

        // Only an uninitialized decoder may be configured, so a second start after success is
        // refused here as well as in the handler.
        if (mState != STATE_UNINITIALIZED) {
            return false;
        }

        if (surface == null || !surface.isValid() || width < 1 || height < 1) {
            return false;
        }

        try {
            mH264Decoder = MediaCodec.createDecoderByType(MIME_H264);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MIME_H264);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);

        boolean isCfgSuc = false;
        int tryCount = 0;
        // Makes up to five attempts, 20 ms apart, and on the main looper each failure blocks it
        // for that time. tryCount ends at 1 when the first attempt succeeds and at 6 when all five
        // fail, because the final failing test still increments it.
        while (!isCfgSuc && tryCount++ < 5) {
            try {
                mH264Decoder.configure(format, surface, null, 0);

                isCfgSuc = true;
            } catch (Exception e) {
                try {
                    // retry after a short delay
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                }
                RLog.i(TAG, "configure fail " + e.toString());
                isCfgSuc = false;
            }
        }
        RLog.i(TAG, mUserId + "-->configureDecoder: cfg try count == " + tryCount);
        if (isCfgSuc) {
            // Callbacks are attached only after a successful configure, and only then does the
            // state become CONFIGURED.
            mH264Decoder.setCallback(codecCallback);
            mState = STATE_CONFIGURED;
            return true;
        } else {
            return false;
        }
    }

    private void startDecoder() {
        RLog.i(TAG, mUserId + "-->startDecoder: ");
        mH264Decoder.start();
        mState = STATE_EXECUTING;
    }

    private void stopDecoder() {
        RLog.i(TAG, mUserId + "-->stopDecoder: ");
        mIsSpsCome = false;
        try {
            // If stop throws, mState is not changed here.
            mH264Decoder.stop();
            mState = STATE_STOPPED;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void releaseDecoder() {
        RLog.i(TAG, mUserId + "-->releaseDecoder()");
        if (mH264Decoder != null) {
            mH264Decoder.release();
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append(mUserId).append("-->")
                    .append("releaseDecoder")
                    .append(":  mH264Decoder now is released");
            mH264Decoder = null;
        }
        // Always ends in RELEASED, whether or not a codec existed.
        mState = STATE_RELEASED;
    }

    private void releaseResource() {
        RLog.i(TAG, mUserId + "-->releaseResource()");
    }

    private void quitLooper() {
        RLog.i(TAG, mUserId + "-->quitLooper()");
        if (!Looper.myLooper().equals(Looper.getMainLooper())) {
            mHandler.getLooper().quitSafely();
        }
    }

    /**
     * Returns false without queueing for a negative index, a null frame or a frame longer than the
     * buffer capacity; addVideoFrame then puts the index back. The codec's IllegalStateException
     * propagates to addVideoFrame.
     */
    private boolean feedInputBuffer(int index, VideoFrame videoFrame) throws IllegalStateException {
        if (isDebug()) {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append(mUserId).append("-->").append("feedInputBuffer")
                    .append(": index=").append(index);
        }
        if (index < 0) {
            return false;
        }
        if (videoFrame == null) {
            if (isDebug()) {
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append(mUserId).append("-->").append("feedInputBuffer")
                        .append(": videoFrame is null");
            }
            return false;
        }

        ByteBuffer buffer = mH264Decoder.getInputBuffer(index);
        if (videoFrame.getLength() > buffer.capacity()) {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append(mUserId).append("-->").append("feedInputBuffer")
                    .append(": Buffer is too small to copy a frame. ")
                    .append("buffer.capacity=").append(buffer.capacity())
                    .append(", videoFrame.getLength=").append(videoFrame.getLength());
            return false;
        }
        // copySize is at most the frame length; bytes beyond the buffer's remaining space are not
        // copied.
        int copySize = fillFrameToBuf(videoFrame, buffer);
        long timeStamp = videoFrame.getTimeStamp();
        // Offset 0 and no flags queue the frame as ordinary data, with its own timestamp as the
        // presentation time.
        mH264Decoder.queueInputBuffer(index, 0, copySize, timeStamp, 0);
        if (isDebug()) {
            StringBuilder logBuilder = new StringBuilder();

            logBuilder.append(mUserId).append("-->").append("feedInputBuffer")
                    .append(": ").append("Feed decoder buffer(").append(index)
                    .append(") width length-->").append(videoFrame.getLength())
                    .append(" ,Data-->").append(ByteUtils.byteArrayToStr(videoFrame.getData(), 24));
        }

        // Sets the feed time that the stall check in onInputBufferAvailable compares against.
        mLastFeedInputBufferTime = SystemClock.elapsedRealtime();

        return true;
    }

    /**
     * Writes from the buffer's current position and returns how many bytes were copied.
     */
    private int fillFrameToBuf(VideoFrame videoFrame, ByteBuffer byteBuffer) {
        int copySize = Math.min(videoFrame.getLength(), byteBuffer.remaining());

        byteBuffer.put(videoFrame.getData(), 0, copySize);
        return copySize;
    }

    private void printIllegalStatusLog(String beforeOpr) {
        RLog.w(TAG, mUserId + "-->" + beforeOpr + "<--Illegal Operation: status now is " + getStatusStr());
    }

    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper(), mEventCallback);
    }

    /**
     * Applies from the next output buffer; frames already released are unaffected.
     */
    private void setRender(boolean isRender) {
        mIsNeedRender = isRender;
    }

    /**
     * Reset takes the codec back to uninitialized and it is then released. A new codec is
     * configured with the same surface and size on the feeding thread, not on the handler.
     */
    private void onDecoderOccurException() {
        mH264Decoder.reset();
        mH264Decoder.release();
        mState = STATE_UNINITIALIZED;
        // Indices from the old codec are not valid for the new one, so they are discarded before
        // reconfiguring.
        mInputBufferIndexQueue.clear();
        configAndStart();
    }

    @Override
    public void initWithSurface(Surface surface, int width, int height) {
        mSurface = surface;
        mDecodeSize = new Size(width, height);
    }

    @Override
    public void addVideoFrame(VideoFrame videoFrame) {
        if (videoFrame == null) {
            return;
        }

        try {
            while (mState != STATE_STOPPED && mState != STATE_RELEASED && mState != STATE_UNINITIALIZED) {
                Integer bufIndex = mInputBufferIndexQueue.poll(100, TimeUnit.MILLISECONDS);
                if (bufIndex != null && bufIndex >= 0) {
                    if (!feedInputBuffer(bufIndex, videoFrame)) {
                        // put the unused index back for the next frame
                        mInputBufferIndexQueue.add(bufIndex);
                    }
                    break;
                }
            }

        } catch (IllegalStateException e) {
            RLog.w(TAG, e.toString());
            e.printStackTrace();
            // A codec IllegalStateException rebuilds the codec on this thread; the current frame
            // is not retried.
            onDecoderOccurException();
        } catch (InterruptedException e) {
            // An interrupt ends the wait and the frame is dropped.
            RLog.w(TAG, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void pauseRender() {
        RLog.i(TAG, mUserId + "-->pauseRender()");
        mHandler.removeMessages(WHAT_PAUSE_RENDER);
        mHandler.sendEmptyMessage(WHAT_PAUSE_RENDER);
    }

    @Override
    public void release() {
        RLog.i(TAG, mUserId + "-->release()");
        // Setting the state before posting makes the feeding loop in addVideoFrame exit at once
        // and lets the handler accept RELEASED.
        mState = STATE_RELEASED;

        mHandler.removeMessages(WHAT_RELEASE);
        mHandler.sendEmptyMessage(WHAT_RELEASE);
    }

    @Override
    public void resumeRender() {
        RLog.i(TAG, mUserId + "-->resumeRender()");
        mHandler.removeMessages(WHAT_RESUME_RENDER);
        mHandler.sendEmptyMessage(WHAT_RESUME_RENDER);
    }

    @Override
    public void start(OnDecoderPreparedListener listener) {
        RLog.i(TAG, mUserId + "-->start()");

        // Stored for configAndStart, which calls it once configuration succeeds.
        mOnDecoderPreparedListener = listener;

        mHandler.removeMessages(WHAT_CONFIG_START);
        mHandler.sendEmptyMessage(WHAT_CONFIG_START);
    }

    @Override
    public void stop() {
        RLog.i(TAG, mUserId + "-->stop()");
        // Follows the same pattern as release: the state changes at once, and the handler then
        // stops the codec.
        mState = STATE_STOPPED;

        mHandler.removeMessages(WHAT_STOP);
        mHandler.sendEmptyMessage(WHAT_STOP);
    }

    private boolean isDebug() {
        return false;
    }

}
