/*
 * Captures the screen from a MediaProjection into a virtual display, encodes it, and passes each
 * encoded buffer to the shared DataSource data controller, optionally appending it to a file as
 * well. The constructor builds the encoder first and then a frame-rate control bound to the
 * encoder's input surface; that control calls back to create the virtual display, or to re-point
 * an existing one, at its own surface. When the control is the OpenGL kind, a worker thread keeps
 * calling freshData on it while encoding is on. pause and restart flip a flag that this thread
 * reads, and setEncoderParameter rebuilds the control under the same lock the thread holds.
 */
package com.evrebex.synevel.screensharesdk.mirror.video;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection.DataSource;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.common.utils.FileUtils;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.SystemUtil;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.EncoderType;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.IVideoEncoder;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.VideoEncoderFactory;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.FpsControlFactory;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.IFpsControl;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.OpenGlFpsControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MirrorVideoCore {
    private static final String TAG = MirrorVideoCore.class.getName();

    /**
     * Starts true and is set false only by release, which ends the worker loop and turns any later
     * release call into a no-op; nothing sets it back.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean(true);
    /**
     * Read by the worker on every pass: false makes it sleep 5 ms instead of pulling a frame.
     */
    private final AtomicBoolean mIsEncoding = new AtomicBoolean(true);
    private IVideoEncoder mVideoEncoder;
    private IFpsControl mFpsControl;
    private MirrorVideoOption mMirrorVideoOption;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjection mMediaProjection;

    /**
     * Both recording fields are read inside the encoder listener for each encoded buffer, so
     * recording can be switched on or off while mirroring runs.
     */
    private final AtomicBoolean mIsRecordVideo = new AtomicBoolean(false);
    private String mRecordVideoPath = "";

    private Thread mThread;
    /**
     * Guards replacing mFpsControl against the worker's freshData call, so the worker never casts
     * or uses a control while it is being swapped.
     */
    private final Object mFpsControlLock = new Object();

    /**
     * Thresholds on the buffer count passed to onBufferCountFeedback, checked from highest to
     * lowest.
     */
    private static final int LOW_DELAY_COUNT = 2;
    private static final int MEDIUM_DELAY_COUNT = 5;
    private static final int HIGH_DELAY_COUNT = 8;

    public MirrorVideoCore(MediaProjection mediaProjection, MirrorVideoOption mirrorVideoOption) {

        mMirrorVideoOption = mirrorVideoOption;
        Resolution encodeRes = mirrorVideoOption.getEncodeRes();
        EncoderType encoderType = mirrorVideoOption.getEncoderType();

        int fps = mirrorVideoOption.getFps();
        int bitrate = mirrorVideoOption.getBitrate();
        String log = "MirrorVideoManager,Encoder Type: " + encoderType + ", width: " + encodeRes.getWidth()
                + ", height: " + encodeRes.getHeight() + ", fps: " + mirrorVideoOption.getFps()
                + ", bitrate: " + mirrorVideoOption.getBitrate();
        RLog.d(TAG, log);
        mMediaProjection = mediaProjection;
        RLog.d(TAG, "acquire width " + encodeRes.getWidth() + " acquire height "
                + encodeRes.getHeight() + ", fps: " + fps + ", bitrate: " + bitrate);
        // Order matters: the frame control is bound to mVideoEncoder.getSurface(), so the encoder
        // must exist first, and the worker thread needs the control to be set.
        initEncoder(mirrorVideoOption);
        initFpsControlStrategy(mirrorVideoOption);
        checkOpenGLThread();
        // Only the MEDIA_CODEC encoder is started here; other encoder types are left as the
        // factory returns them.
        if (encoderType == EncoderType.MEDIA_CODEC) {
            mVideoEncoder.start();
        }
    }

    private static final int MAX_RECORD_VIRTUAL_DISPLAY_ERROR_TIMES = 5;

    /**
     * Counts failures in a row inside the worker; each successful freshData resets it to zero.
     */
    private volatile AtomicInteger mRecordVirtualDisplayErrorTimes = new AtomicInteger(0);

    /**
     * Starts a worker only for an OpenGL control and only if none is alive, so a rebuild never
     * leaves two threads pulling frames.
     */
    private void checkOpenGLThread() {
        if (isOpenGlFpsControl()) {
            if (mThread == null || !mThread.isAlive()) {
                mThread = createThread();
                mThread.start();
            }
        }
    }

    private Thread createThread() {
        return new Thread(() -> {

            RLog.i(TAG, "recordVirtualDisplay start");
            while (mIsRunning.get()) {
                try {
                    if (mIsEncoding.get()) {
                        synchronized (mFpsControlLock) {
                            // If the control was replaced by a non-OpenGL kind, the worker clears
                            // mThread (only if it still points at itself) and exits.
                            if (!isOpenGlFpsControl()) {
                                if (mThread == Thread.currentThread()) {
                                    mThread = null;
                                }
                                return;
                            }
                            ((OpenGlFpsControl) mFpsControl).freshData();
                        }
                        mRecordVirtualDisplayErrorTimes.set(0);
                    } else {
                        // 暂停编码，每5ms检查一次
                        Thread.sleep(5);
                    }
                } catch (Exception e) {
                    RLog.e(TAG, "recordVirtualDisplay exception " + e.getLocalizedMessage());
                    try {
                        // Short pause before retrying, so a failure that keeps repeating does not
                        // spin the loop.
                        Thread.sleep(10);
                    } catch (Exception ex) {
                        RLog.e(TAG, "Thread.sleep() error" + e.getLocalizedMessage());
                    }
                    mRecordVirtualDisplayErrorTimes.getAndIncrement();
                    // The counter goes up before the check, so starting from 0 the sixth failure
                    // in a row (6 > 5) ends the thread; isRunning then reports false for an OpenGL
                    // control.
                    if (mRecordVirtualDisplayErrorTimes.get() > MAX_RECORD_VIRTUAL_DISPLAY_ERROR_TIMES) {
                        RLog.e(TAG, "recordVirtualDisplay error more than max limit,quit record virtual display");
                        break;
                    }
                }
            }
            RLog.i(TAG, "recordVirtualDisplay end");

        });
    }

    /**
     * Any existing encoder is released before its replacement is created, so two encoders never
     * hold the capture at once.
     */
    private void initEncoder(MirrorVideoOption mirrorVideoOption) {
        RLog.d(TAG, "initEncoder");
        if (mVideoEncoder != null) {
            RLog.d(TAG, "Encoder is not null, release the encoder");
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        VideoEncoderFactory encoderFactory = new VideoEncoderFactory();
        mVideoEncoder = encoderFactory.getVideoEncoder(mirrorVideoOption);
        mVideoEncoder.setVideoEncodeListener(new IVideoEncoder.VideoEncodeListener() {
            @Override
            public void onEncodeVideoData(byte[] buf, int len, long presentationTimeUs) {
                // The same buffer goes to the recording file first and then to the data
                // controller, with its presentation time in microseconds.
                if (mIsRecordVideo.get()) {
                    recordVideo(buf, len, mRecordVideoPath);
                }
                DataSource.getInstance().getDataController().addPackage(buf, len, presentationTimeUs);
            }

            @Override
            public void onPrepareEncoderFail(String msg) {
                RLog.e(TAG, "onPrepareEncoderFail errorMsg " + msg);
                // A failed encoder setup stops the whole mirror session through ScreenShare rather
                // than retrying.
                ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
            }
        });
    }

    /**
     * Releases the old control, builds a new one from the option, and binds it to the current
     * encoder's surface, so it must run after initEncoder.
     */
    private void initFpsControlStrategy(MirrorVideoOption mirrorVideoOption) {
        RLog.d(TAG, "initFpsControlStrategy");
        if (mFpsControl != null) {
            mFpsControl.release();
            mFpsControl = null;
        }
        FpsControlFactory fpsControlFactory = new FpsControlFactory();
        mFpsControl = fpsControlFactory.getFpsControl(mirrorVideoOption);
        mFpsControl.initSurface(mVideoEncoder.getSurface(), new IFpsControl.FpsControlListener() {
            @Override
            public void onCreateVirtualDisplay(Surface surface) {
                if (mMediaProjection == null) {
                    RLog.d(TAG, "createVirtualDisplay fail,mMediaProjection == null");
                    return;
                }

                int width = mirrorVideoOption.getEncodeRes().getWidth();
                int height = mirrorVideoOption.getEncodeRes().getHeight();
                // The virtual display is created once; later rebuilds reuse it, switching it to
                // the new surface and resizing it to the new encode resolution instead of creating
                // a second display.
                if (mVirtualDisplay == null) {
                    mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen", width, height,
                            SystemUtil.getDeviceDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface,
                            null, null);
                    RLog.d(TAG, "createVirtualDisplay, VirtualDisplayID:" + mVirtualDisplay.getDisplay().getDisplayId());
                } else {
                    RLog.d(TAG, "Use exist displayID, VirtualDisplayID:" + mVirtualDisplay.getDisplay().getDisplayId());
                    mVirtualDisplay.setSurface(surface);
                    mVirtualDisplay.resize(width, height, SystemUtil.getDeviceDpi());
                }
            }

            @Override
            public void onDataUpdate() {
                // Forwards the control's data-update signal to the encoder's onDateUpdate.
                mVideoEncoder.onDateUpdate();
            }
        });
    }

    private boolean isOpenGlFpsControl() {
        return null != mFpsControl && mFpsControl instanceof OpenGlFpsControl;
    }

    /**
     * Opens the file in append mode, writes len bytes from buf and closes it again for every
     * buffer, so the file grows by one encoded buffer per call; IO errors are caught here rather
     * than thrown.
     */
    private void recordVideo(byte[] buf, int len, String strPath) {
        if (!FileUtils.createOrExistsFile(strPath)) {
            RLog.d(TAG, "recordVideo, create file failed");
            return;
        }
        File file = new File(strPath);
        FileOutputStream out = null;
        try {
            if (!file.exists() && !file.createNewFile()) {
                StringBuilder str = new StringBuilder();
                str.append("recordVideo: Create file failed");
                str.append("-->");
                str.append(file.getPath());
                return;
            }
            out = new FileOutputStream(file, true);
            out.write(buf, 0, len);
        } catch (IOException e) {
            StringBuilder str = new StringBuilder();
            str.append("Failed to create/write fisle");
            str.append("-->");
            str.append(file.getName());
            RLog.e(TAG, str.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

            } catch (IOException e) {
                StringBuilder str = new StringBuilder();
                str.append("Exception occured in close FileOutputStream");
                str.append("-->");
                str.append(out.hashCode());
            }
        }
    }

    public synchronized boolean IsEncoding() {
        return mIsEncoding.get();
    }

    public MirrorVideoOption getMirrorVideoOption() {
        return mMirrorVideoOption;
    }

    /**
     * True only while not released and, when the control is the OpenGL kind, while the worker
     * thread is alive.
     */
    public boolean isRunning() {
        boolean isThreadRunning = true;
        if (isOpenGlFpsControl()) {
            isThreadRunning = mThread != null && mThread.isAlive();
        }
        return mIsRunning.get() && isThreadRunning;
    }

    /**
     * 根据缓冲数量调整帧率
     */
    public void onBufferCountFeedback(int bufferCount) {
        // The base rate comes from the ScreenShare config, not from mMirrorVideoOption. With fps
        // 30: count 8 or more gives 3, 5 to 7 gives 6, 2 to 4 gives 10, and below 2 gives 30.
        // Integer division truncates.
        ScreenShare screenShare = ScreenShare.getInstance();
        int fps = screenShare.getConfig().getFps();
        if (bufferCount >= HIGH_DELAY_COUNT) {
            mFpsControl.setFrameRate(fps / 10);
        } else if (bufferCount >= MEDIUM_DELAY_COUNT) {
            mFpsControl.setFrameRate(fps / 5);
        } else if (bufferCount >= LOW_DELAY_COUNT) {
            mFpsControl.setFrameRate(fps / 3);
        } else {
            mFpsControl.setFrameRate(fps);
        }
    }

    public synchronized void pause() {
        RLog.d(TAG, "pauseEncode");
        // The flag makes the worker idle, and the encoder is paused as well.
        mIsEncoding.set(false);
        if (mVideoEncoder != null) {
            mVideoEncoder.pause();
        }
    }

    public synchronized void release() {
        RLog.d(TAG, "stopThreadAndWaitForRelease");
        try {
            // A second call returns here, so display, control and encoder are each released at
            // most once.
            if (!mIsRunning.get()) {
                return;
            }
            mIsRunning.set(false);
            // The worker is not joined; it leaves its loop the next time it reads mIsRunning.
            mThread = null;
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }

            if (mFpsControl != null) {
                mFpsControl.release();
            }

            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }
        } catch (Exception e) {
            RLog.e(TAG, "stopThreadAndWaitForRelease error: " + e.getMessage());
        }
    }

    public void requestKeyFrame() {
        mVideoEncoder.requestKeyFrame();
    }

    /**
     * 恢复编码
     */
    public synchronized void restart() {
        RLog.d(TAG, "restartEncode");
        // The worker sees the flag within about 5 ms and resumes calling freshData.
        mIsEncoding.set(true);
        if (mVideoEncoder != null) {
            mVideoEncoder.resume();
        }
    }

    public void setEncoderParameter(@NonNull MirrorVideoOption mirrorVideoOption) {
        EncoderType encoderType = mirrorVideoOption.getEncoderType();
        // Read before mMirrorVideoOption is overwritten, so the type comparison below uses the
        // previous setting.
        EncoderType oldEncoderType = mMirrorVideoOption.getEncoderType();
        mMirrorVideoOption = mirrorVideoOption;
        int fps = mirrorVideoOption.getFps();
        int bitrate = mirrorVideoOption.getBitrate();
        Resolution encodeRes = mirrorVideoOption.getEncodeRes();
        String log = "setRecorderParameter,Encoder Type: " + encoderType + ", width: " + encodeRes.getWidth()
                + ", height: " + encodeRes.getHeight() + ", fps: " + fps + ", bitrate: " + bitrate;
        RLog.d(TAG, log);
        // A type change needs a new encoder; with the same type the existing one is reconfigured
        // in place.
        if (oldEncoderType != encoderType) {
            RLog.d(TAG, "Encoder mode change, release the old encoder");
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mVideoEncoder == null) {
            RLog.d(TAG, "Video encoder is null, init encoder");
            // 编码器模式切换时，重新创建编码器
            initEncoder(mirrorVideoOption);
        } else {
            RLog.d(TAG, "Video encoder is not null, setEncoderParameter");
            mVideoEncoder.setEncoderParameter(mirrorVideoOption);
        }
        // Held so that the worker cannot use the control while it is being replaced;
        // checkOpenGLThread starts a worker if the new control is OpenGL and none is alive.
        synchronized (mFpsControlLock) {
            initFpsControlStrategy(mirrorVideoOption);
            checkOpenGLThread();
        }
        // Started only after the control has been rebuilt against this encoder's surface.
        if (mirrorVideoOption.getEncoderType() == EncoderType.MEDIA_CODEC) {
            mVideoEncoder.start();
        }
    }

    public void setIsRecordVideo(boolean isRecordVideo) {
        mIsRecordVideo.set(isRecordVideo);
    }

    public void setRecordVideoPath(String recordVideoPath) {
        this.mRecordVideoPath = recordVideoPath;
    }

    public void start() {

    }

}
