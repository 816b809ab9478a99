/*
 * Captures the screen through a MediaProjection virtual display and feeds the frames to a video
 * encoder. Each encoded packet goes to the DataSource data controller and, when recording is on,
 * is also appended to a file. The constructor and setEncoderParameter read encoder type,
 * fps-control type, fps and bitrate from the ScreenShare config. They build the encoder first and
 * then the fps strategy, whose virtual display draws into the encoder's surface. run() drives the
 * strategy one frame at a time under the object lock, so the synchronized methods swap or release
 * parts only between frames. onBufferCountFeedback lowers the frame rate as the reported buffer
 * count grows.
 */
package com.evrebex.synevel.screensharesdk.mirror.video;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection.DataSource;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.common.utils.FileUtils;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.SystemUtil;
import com.evrebex.synevel.screensharesdk.config.ScreenRequest;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.EncoderType;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.IVideoEncoder;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.MediaCodecVideoEncoder;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.X264VideoEncoder;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.DefaultFpsControlStrategy;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.IFpsControlStrategy;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.OpenGlFpsControlStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MirrorVideoThread extends Thread {

    private static final String TAG = "MirrorVideoManager";

    /**
     * Thresholds for onBufferCountFeedback: a count of at least 8 uses fps/10, at least 5 uses
     * fps/5, and at least 2 uses fps/3.
     */
    private static final int HIGH_DELAY_COUNT = 8;
    private static final int MEDIUM_DELAY_COUNT = 5;
    private static final int LOW_DELAY_COUNT = 2;

    /**
     * Failures are counted consecutively, so run() stops on the sixth failure in a row: the count
     * goes 1 to 6, and 6 exceeds 5.
     */
    private static final int MAX_RECORD_VIRTUAL_DISPLAY_ERROR_TIMES = 5;

    /**
     * Created on the strategy's first onCreateVirtualDisplay callback, then reused and resized on
     * later callbacks.
     */
    private VirtualDisplay mVirtualDisplay;

    private MediaProjection mMediaProjection;

    private IFpsControlStrategy mFpsControlStrategy;

    private Resolution mEncoderRes;

    /**
     * Set only by stopThreadAndWaitForRelease and never cleared, so a stopped instance stays
     * stopped.
     */
    private AtomicBoolean mIsQuit = new AtomicBoolean(false);
    /**
     * While true, run() polls every 5 ms and pulls no frames, but the encoder itself is left
     * running.
     */
    private AtomicBoolean mIsPause = new AtomicBoolean(false);

    private IVideoEncoder mVideoEncoder;

    /**
     * Kept so that setEncoderParameter can tell whether the configured encoder type has changed.
     */
    private EncoderType mCurrentEncoderType;

    /**
     * When true, the encode listener appends each packet to mRecordVideoPath before it queues that
     * packet.
     */
    private AtomicBoolean mIsRecordVideo = new AtomicBoolean(false);

    private String mRecordVideoPath = "";

    /**
     * Reset to zero after every successful frame, so only failures in an unbroken run count toward
     * the limit.
     */
    private volatile AtomicInteger mRecordVirtualDisplayErrorTimes = new AtomicInteger(0);

    public MirrorVideoThread(MediaProjection mediaProjection, Resolution videoSettingRes) {
        EncoderType encodeType = ScreenShare.getInstance().getConfig().getMirrorEncodeType();
        ScreenRequest.FpsControlType controlType = ScreenShare.getInstance().getConfig().getFpsControlType();
        int fps = ScreenShare.getInstance().getConfig().getFps();
        int bitrate = ScreenShare.getInstance().getConfig().getBitRate();
        RLog.d(TAG, "MirrorVideoManager,Encoder Type: " + encodeType +
                ", width: " + videoSettingRes.getWidth() + ", height: " + videoSettingRes.getHeight() + ", fps: " + fps + ", bitrate: " + bitrate);
        mMediaProjection = mediaProjection;
        mEncoderRes = videoSettingRes;
        mCurrentEncoderType = encodeType;
        RLog.d(TAG, "acquire width " + mEncoderRes.getWidth() + " acquire height " + mEncoderRes.getHeight() + ", fps: " + fps + ", bitrate: " + bitrate);
        // The encoder is built before the strategy because initFpsControlStrategy passes
        // mVideoEncoder.getSurface() to it; start() is called only for MEDIA_CODEC, as in
        // setEncoderParameter.
        initEncoder(encodeType, fps, bitrate);
        initFpsControlStrategy(controlType, fps);
        if (encodeType == EncoderType.MEDIA_CODEC) {
            mVideoEncoder.start();
        }
    }

    /**
     * NONE gives a DefaultFpsControlStrategy set to mCurrentEncoderType, so that field must
     * already be assigned. Any other type gives an OpenGlFpsControlStrategy.
     */
    private IFpsControlStrategy createFpsControlStrategy(ScreenRequest.FpsControlType type) {
        RLog.i(TAG, "createFpsControlStrategy : " + type);
        switch (type) {
            case NONE:

                DefaultFpsControlStrategy defaultFpsControlStrategy = new DefaultFpsControlStrategy();
                defaultFpsControlStrategy.setEncodeType(mCurrentEncoderType);
                return defaultFpsControlStrategy;
            default:
                return new OpenGlFpsControlStrategy();
        }
    }

    /**
     * Releases any existing encoder and builds an X264 or a MediaCodec encoder, with MediaCodec as
     * the fallback for any other type. It then configures the encoder from mEncoderRes, so callers
     * assign mEncoderRes first.
     */
    private void initEncoder(EncoderType type, int framerate, int bitrate) {
        RLog.d(TAG, "initEncoder");
        if (mVideoEncoder != null) {
            RLog.d(TAG, "Encoder is not null, release the encoder");
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        switch (type) {
            case X264:
                mVideoEncoder = new X264VideoEncoder();
                break;
            case MEDIA_CODEC:
            default:
                mVideoEncoder = new MediaCodecVideoEncoder();
                break;
        }
        mVideoEncoder.setVideoEncodeListener(new IVideoEncoder.VideoEncodeListener() {
            @Override
            public void onEncodeVideoData(byte[] outData, int length, long presentationTimeUs) {
                // Recording happens first, so the file receives each packet before the data
                // controller does.
                if (mIsRecordVideo.get()) {
                    recordVideo(outData, length, mRecordVideoPath);
                }
                DataSource.getInstance().getDataController().addPackage(outData, length, presentationTimeUs);
            }

            @Override
            public void onPrepareEncoderFail(String msg) {
                RLog.e(TAG, "onPrepareEncoderFail errorMsg " + msg);
                // A prepare failure stops the whole mirror session through the
                // ScreenMirrorManager, not just this thread.
                ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
            }
        });
        mVideoEncoder.setEncoderParameter(mEncoderRes, framerate, bitrate);
    }

    private void initFpsControlStrategy(ScreenRequest.FpsControlType type, int fps) {
        RLog.d(TAG, "initFpsControlStrategy");
        // The old strategy is released before its replacement registers a new callback on the
        // current encoder's surface.
        if (mFpsControlStrategy != null) {
            mFpsControlStrategy.release();
            mFpsControlStrategy = null;
        }
        mFpsControlStrategy = createFpsControlStrategy(type);
        mFpsControlStrategy.initVirtualDisplay(mVideoEncoder.getSurface(), mEncoderRes, new IFpsControlStrategy.FpsControlListener() {
            @Override
            public void onCreateVirtualDisplay(Surface surface) {
                int surfaceWidth;
                int surfaceHeight;
                // Without a projection, the callback returns without creating a display, and no
                // frames reach the surface.
                if (mMediaProjection == null) {
                    RLog.d(TAG, "createVirtualDisplay fail,mMediaProjection == null");
                    return;
                }
                surfaceWidth = mEncoderRes.getWidth();
                surfaceHeight = mEncoderRes.getHeight();
                // Reconfiguration keeps a single display: later calls point it at the new surface
                // and resize it to the new mEncoderRes, using the device DPI.
                if (mVirtualDisplay == null) {
                    mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen",
                            surfaceWidth,
                            surfaceHeight,
                            SystemUtil.getDeviceDpi(),
                            1,
                            surface,
                            null,
                            null);
                    RLog.d(TAG, "createVirtualDisplay, VirtualDisplayID:" + mVirtualDisplay.getDisplay().getDisplayId());
                } else {
                    RLog.d(TAG, "Use exist displayID, VirtualDisplayID:" + mVirtualDisplay.getDisplay().getDisplayId());
                    mVirtualDisplay.setSurface(surface);
                    mVirtualDisplay.resize(surfaceWidth, surfaceHeight, SystemUtil.getDeviceDpi());
                }
            }

            @Override
            public void onDataUpdate() {
                // Forwards each frame notification from the strategy to the encoder.
                mVideoEncoder.onDateUpdate();
            }
        });
        // This is the starting rate; onBufferCountFeedback later lowers it or restores it.
        mFpsControlStrategy.setFrameRate(fps);
    }

    /**
     * Opens the file in append mode and closes it again for each packet, so the file builds up the
     * raw encoded stream. Any failure drops only the current packet.
     */
    private void recordVideo(byte[] data, int dataLen, String fileName) {
        boolean result = FileUtils.createOrExistsFile(fileName);
        if (!result) {
            RLog.d(TAG, "recordVideo, create file failed");
            return;
        }
        FileOutputStream out = null;
        File recordFile = new File(fileName);
        try {
            if (!recordFile.exists()) {
                boolean status = recordFile.createNewFile();
                if (!status) {
                    // file could not be created, skip this frame silently
                    return;
                }
            }
            out = new FileOutputStream(recordFile, true);
            out.write(data, 0, dataLen);
        } catch (IOException e) {
            // write failures are ignored, recording is best effort
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }
    }

    public Resolution getEncoderRes() {
        if (mEncoderRes == null) {
            // Falls back to 720x1280 when no resolution has been set.
            return new Resolution(720, 1280);
        } else {
            return mEncoderRes;
        }
    }

    public synchronized boolean getIsPause() {
        return mIsPause.get();
    }

    /**
     * Example with a configured fps of 30: a bufCount of 9 sets 30/10 = 3, a bufCount of 6 sets 6,
     * a bufCount of 3 sets 10, and a bufCount of 1 restores 30. The fps is read fresh on each
     * call.
     */
    public void onBufferCountFeedback(int bufCount) {
        int FRAME_RATE = ScreenShare.getInstance().getConfig().getFps();
        if (bufCount >= HIGH_DELAY_COUNT) {
            mFpsControlStrategy.setFrameRate(FRAME_RATE / 10);
        } else if (bufCount >= MEDIUM_DELAY_COUNT) {
            mFpsControlStrategy.setFrameRate(FRAME_RATE / 5);
        } else if (bufCount >= LOW_DELAY_COUNT) {
            mFpsControlStrategy.setFrameRate(FRAME_RATE / 3);
        } else {
            mFpsControlStrategy.setFrameRate(FRAME_RATE);
        }
    }

    public synchronized void pauseEncode() {
        RLog.d(TAG, "pauseEncode");
        // This only stops run() from pulling frames; restartEncode clears the flag.
        mIsPause.set(true);
    }

    public synchronized void restartEncode() {
        RLog.d(TAG, "restartEncode");
        mIsPause.set(false);
    }

    public synchronized void resumeEncoding() {
        // Delegates to the encoder and is independent of the mIsPause flag.
        mVideoEncoder.resumeEncoding();
    }

    @Override
    public void run() {
        RLog.i(TAG, "recordVirtualDisplay start");
        while (!mIsQuit.get()) {
            // A paused loop sleeps and skips the frame without touching the failure count.
            if (mIsPause.get()) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    RLog.e(TAG, "recordVirtualDisplay exception " + e.getLocalizedMessage());
                }
                continue;
            }
            try {
                // Each frame holds the thread's lock, so setEncoderParameter and
                // stopThreadAndWaitForRelease swap or release the strategy and encoder only
                // between frames.
                synchronized (this) {
                    // Checked again inside the lock, because stopThreadAndWaitForRelease may have
                    // released the strategy while this thread waited for the lock.
                    if (mIsQuit.get()) {
                        break;
                    }
                    mFpsControlStrategy.recordVirtualDisplay();
                }
                mRecordVirtualDisplayErrorTimes.set(0);
            } catch (Exception e) {
                RLog.e(TAG, "recordVirtualDisplay exception " + e.getLocalizedMessage());
                // Waits 10 ms before retrying after a failed frame.
                try {
                    Thread.sleep(10);
                } catch (Exception e2) {
                    RLog.e(TAG, "Thread.sleep() error" + e2.getLocalizedMessage());
                }
                mRecordVirtualDisplayErrorTimes.getAndIncrement();
                if (mRecordVirtualDisplayErrorTimes.get() > MAX_RECORD_VIRTUAL_DISPLAY_ERROR_TIMES) {
                    RLog.e(TAG, "recordVirtualDisplay error more than max limit,quit record virtual display");
                    break;
                }
            }
        }
        RLog.i(TAG, "recordVirtualDisplay end");
    }

    public void sendKeyFrame() {
        // Not synchronized; the request goes to whichever encoder is current when the call is
        // made.
        mVideoEncoder.requestKeyFrame();
    }

    /**
     * Synchronized, so it runs between frames. The encoder is rebuilt only when the configured
     * type differs from mCurrentEncoderType; otherwise it is reconfigured in place. The fps
     * strategy is always rebuilt so that it targets the encoder's current surface.
     */
    public synchronized void setEncoderParameter(Resolution videoSettingRes) {
        EncoderType encodeType = ScreenShare.getInstance().getConfig().getMirrorEncodeType();
        ScreenRequest.FpsControlType controlType = ScreenShare.getInstance().getConfig().getFpsControlType();
        int fps = ScreenShare.getInstance().getConfig().getFps();
        int bitrate = ScreenShare.getInstance().getConfig().getBitRate();
        RLog.d(TAG, "setRecorderParameter,Encoder Type: " + encodeType +
                ", width: " + videoSettingRes.getWidth() + ", height: " + videoSettingRes.getHeight() + ", fps: " + fps + ", bitrate: " + bitrate);
        if (encodeType != mCurrentEncoderType) {
            // 仅在切换视频编码器时，重建视频编码器
            RLog.d(TAG, "Encoder mode change, release the old encoder");
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        mCurrentEncoderType = encodeType;
        // Assigned before initEncoder, the encoder reconfiguration and initFpsControlStrategy, all
        // of which read mEncoderRes.
        mEncoderRes = videoSettingRes;
        if (mVideoEncoder == null) {
            RLog.d(TAG, "Video encoder is null, init encoder");
            initEncoder(encodeType, fps, bitrate);
        } else {
            RLog.d(TAG, "Video encoder is not null, setEncoderParameter");
            mVideoEncoder.setEncoderParameter(mEncoderRes, fps, bitrate);
        }
        initFpsControlStrategy(controlType, fps);
        if (mCurrentEncoderType == EncoderType.MEDIA_CODEC) {
            mVideoEncoder.start();
        }
    }

    public void setIsRecordVideo(boolean isRecordVideo) {
        mIsRecordVideo.set(isRecordVideo);
    }

    public void setRecordVideoPath(String path) {
        mRecordVideoPath = path;
    }

    public synchronized void stopThreadAndWaitForRelease() {
        RLog.d(TAG, "stopThreadAndWaitForRelease");
        // A second call returns here, so the display, strategy and encoder are released only once.
        if (mIsQuit.get()) {
            return;
        }
        // Setting quit first makes the run loop stop at its next check; a frame in progress holds
        // this lock, so the release below waits for it.
        mIsQuit.set(true);
        // The virtual display, if the strategy ever created one, is released before the strategy
        // and the encoder whose surface it draws into.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        mFpsControlStrategy.release();
        mVideoEncoder.release();
    }
}
