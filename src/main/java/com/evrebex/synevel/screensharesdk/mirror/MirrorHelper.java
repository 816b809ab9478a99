/*
 * Singleton that owns the MediaProjection and the MirrorVideoCore encoder, and decides when
 * screen-mirroring video is started, reconfigured, paused or torn down. startProjection throttles
 * calls that come within 500 ms of each other, deferring a changed size to a delayed single-thread
 * task. doStartProjection then builds an option from the ScreenShare config. It either creates a
 * new core or runs a MirrorOptionInterceptor chain that restarts the running core with the new
 * option. A rotation watcher, registered on the first start, recomputes the encode size and feeds
 * it back into startProjection. Buffer feedback pauses or resumes encoding, and destroy
 * unregisters the watcher, releases everything and clears the singleton.
 */
package com.evrebex.synevel.screensharesdk.mirror;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.view.IRotationWatcher;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.codec.CodecLimit;
import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.SystemUtil;
import com.evrebex.synevel.screensharesdk.common.utils.ThreadUtils;
import com.evrebex.synevel.screensharesdk.config.ScreenRequest;
import com.evrebex.synevel.screensharesdk.mirror.audio.MirrorAudioManager;
import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoCore;
import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoOption;
import com.evrebex.synevel.screensharesdk.mirror.video.interceptor.Invocation;
import com.evrebex.synevel.screensharesdk.mirror.video.interceptor.impl.MirrorOptionInterceptor;
import com.evrebex.synevel.screensharesdk.windowmanger.WindowHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 投影帮助类 【录制】
 * 专注于视频数据
 */

public class MirrorHelper {

    private static final String TAG = "MirrorHelper";

    /* 两次开始投影的最短时间(ms) */
    private static final int START_INTERVAL = 500;
    /**
     * Built lazily with double-checked locking; destroy sets it back to null, so the next
     * getInstance creates a fresh helper.
     */
    private static volatile MirrorHelper sInstance;

    /**
     * Server-side size that bounds the encode resolution through CodecLimit; stopProjection resets
     * both values to 1280x720.
     */
    public static volatile int sServerWidth = 1280, sServerHeight = 720;
    /**
     * Read by start to tell each new core to write its output to sRecordVideoPath.
     */
    private static final AtomicBoolean sIsRecordVideo = new AtomicBoolean(false);
    private static volatile String sRecordVideoPath = "";
    public static volatile AtomicLong sTotalEncodeDelay = new AtomicLong(0);
    public static volatile Map<Integer, Long> sEncodeTimeMap = new HashMap<>();
    /**
     * 录屏需要的数据
     */
    private Intent resultData;
    private int resultCode;
    /**
     * Set via setMediaProjection and handed to every new core and to the audio recorder.
     */
    private volatile MediaProjection mMediaProjection;
    private volatile MirrorVideoCore mMirrorVideoCore;
    // 记录上次投屏分辨率
    private int mLastWidth;
    /**
     * Last requested size. startProjection compares a fast repeat call against it, and the
     * no-argument startProjection replays it.
     */
    private int mLastHeight;
    /**
     * Time of the last accepted or deferred start in milliseconds; it starts at 0, so the first
     * call always passes the interval check.
     */
    private long mLastStartTime = 0L;
    /**
     * True only while restart runs, so onBufferIsFull does not pause or resume the core in the
     * middle of a reconfiguration.
     */
    private final AtomicBoolean mIsCallingPauseByStartProjection = new AtomicBoolean(false);

    // 记录当前屏幕方向
    private int mCurrentRotation = -1;
    /**
     * Null means no watcher is registered; registerRotation and unregisterRotation use this as
     * their guard.
     */
    private IRotationWatcher mIRotationWatcher = null;

    private MirrorHelper() {
        sRecordVideoPath = ScreenShare.getInstance().getContext().getExternalCacheDir() + File.separator + "mirror" + File.separator + "video" + File.separator + "test.h264";
    }

    /**
     * Encoder type, fps control, fps and bitrate come from the current config and only the
     * resolution comes from the caller, so config changes take effect on the next start.
     */
    private MirrorVideoOption createMirrorVideoOption(Resolution res) {
        ScreenRequest req = ScreenShare.getInstance().getConfig();
        return new MirrorVideoOption.Builder()
                .setEncoderType(req.getMirrorEncodeType())
                .setFpsControlType(req.getFpsControlType())
                .setEncodeRes(res)
                .setFps(req.getFps())
                .setBitrate(req.getBitRate())
                .build();
    }

    /**
     * 开始投影
     *
     * @param newWidth  投影的新宽高
     * @param newHeight 投影的新宽高
     */
    private synchronized void doStartProjection(int newWidth, int newHeight) {
        RLog.i(TAG, "startProjection " + newWidth + " " + newHeight + "   " + Thread.currentThread());

        // Bails out when not mirroring, so a deferred task that fires after mirroring has ended
        // does nothing.
        if (!ScreenShare.getInstance().getScreenMirrorManager().isMirroring()) {
            RLog.e(TAG, "doStartProjection, Now is not in the mirror");
            return;
        }

        // Stored before branching so a later no-argument startProjection replays this size.
        mLastWidth = newWidth;
        mLastHeight = newHeight;
        MirrorVideoOption mirrorVideoOption = createMirrorVideoOption(new Resolution(newWidth, newHeight));
        if (mMirrorVideoCore == null) {
            RLog.d(TAG, "mMirrorVideoManager is null, start new");
            start(mirrorVideoOption);
        } else if (mMirrorVideoCore.isRunning()) {
            MirrorVideoOption oldOption = mMirrorVideoCore.getMirrorVideoOption();

            // The interceptor compares the new option with the running one and reports through
            // this callback; a false result leaves the running encoder untouched.
            Invocation invocation = new Invocation(result -> {
                RLog.d(TAG, "Interceptor result: " + result);
                if (result) {// 需要重启
                    restart(mirrorVideoOption);
                }
            });
            invocation.addInterceptor(new MirrorOptionInterceptor(mirrorVideoOption, oldOption));
            invocation.invoke();
        } else {
            RLog.d(TAG, "There is no process, start new");
            start(mirrorVideoOption);
        }
    }

    public static MirrorHelper getInstance() {
        if (sInstance == null) {
            synchronized (MirrorHelper.class) {
                if (sInstance == null) {
                    sInstance = new MirrorHelper();
                }
            }
        }

        return sInstance;
    }

    public static String getRecordVideoPath() {
        return sRecordVideoPath;
    }

    public static boolean isRecordVideo() {
        return sIsRecordVideo.get();
    }

    private void registerRotation() {
        if (null == mIRotationWatcher) {
            mIRotationWatcher = new IRotationWatcher.Stub() {
                @Override
                public void onRotationChanged(int rotation) {
                    // Rotation values 0 to 3 are quarter turns; even values count as portrait and
                    // odd values as landscape.
                    final boolean isPortrait = rotation % 2 == 0;
                    RLog.d(TAG, "The rotation is " + rotation + ", is portrait: " + isPortrait);

                    // With fixed orientation forced in the config, rotation events are ignored
                    // entirely and the stored rotation is not updated.
                    if (ScreenShare.getInstance().getConfig().getForceFixedOrientation()) {
                        RLog.d(TAG, "don't need change orientation");
                        return;
                    }

                    // On the first event the stored rotation is seeded from the configured
                    // default, so that event triggers a resize only if its parity differs from the
                    // default.
                    if (mCurrentRotation == -1) {
                        RLog.d(TAG, "init default rotation");
                        mCurrentRotation = ScreenShare.getInstance().getConfig().getScreenDefaultOration();
                    }

                    // 当前方向与默认方向一致时，宽取短边、高取长边
                    final boolean sameAsDefault = rotation % 2 == ScreenShare.getInstance().getConfig().getScreenDefaultOration() % 2;
                    // Same parity means a half turn, for example 0 to 2; width and height are
                    // unchanged, so only the stored angle is updated and nothing restarts.
                    if (mCurrentRotation % 2 == rotation % 2) {
                        RLog.d(TAG, "No relation Change, only angle change, from " + mCurrentRotation + " to " + rotation);
                        mCurrentRotation = rotation;
                        return;
                    }

                    mCurrentRotation = rotation;

                    // The new rotation is recorded even when not screen mirroring, so the next
                    // event compares against the actual orientation.
                    if (!ScreenShare.getInstance().getScreenMirrorManager().isScreenMirroring()) {
                        return;
                    }

                    RLog.d(TAG, "onRotationChanged: " + SystemUtil.getRealWidth() + " " + SystemUtil.getRealHeight());
                    int newWidth, newHeight;
                    // Using min and max makes the result independent of whether the reported real
                    // size has already rotated. Example: with a real size of 1080x2400, default 0
                    // and rotation 1, the parities differ, giving 2400x1080 before CodecLimit
                    // scales it to the server size.
                    if (sameAsDefault) {
                        newWidth = Math.min(SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
                        newHeight = Math.max(SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
                    } else {
                        newWidth = Math.max(SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
                        newHeight = Math.min(SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
                    }

                    RLog.d(TAG, "OrientationChange width: " + newWidth + ", height: " + newHeight);
                    Resolution encodeResolution = CodecLimit.getEncodeResolution(sServerWidth, sServerHeight, newWidth, newHeight);

                    int width = encodeResolution.getWidth();
                    int height = encodeResolution.getHeight();

                    // Goes through the throttled public entry, so a rotation within 500 ms of
                    // another start is deferred instead of applied immediately.
                    startProjection(width, height);
                }
            };
            WindowHelper.getInstance().registerRotationWatcher(mIRotationWatcher);
        }
    }

    /**
     * Pauses the core with the self-pause flag set, swaps in the encoder parameters, then restarts
     * it, with short sleeps between the three calls; clearing the flag at the end re-enables
     * buffer-driven pause and resume.
     */
    private void restart(MirrorVideoOption mirrorVideoOption) {
        RLog.d(TAG, "restart projection");
        mIsCallingPauseByStartProjection.set(true);
        mMirrorVideoCore.pause();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            RLog.d(TAG, "doStartProjection: " + e.getMessage());
        }

        mMirrorVideoCore.setEncoderParameter(mirrorVideoOption);

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            RLog.d(TAG, "doStartProjection: " + e.getMessage());
        }
        mMirrorVideoCore.restart();
        mIsCallingPauseByStartProjection.set(false);
    }

    public static void setIsRecordVideo(boolean isRecord) {
        sIsRecordVideo.set(isRecord);
    }

    public static void setRecordVideoPath(String path) {
        sRecordVideoPath = path;
    }

    private void start(MirrorVideoOption mirrorVideoOption) {
        RLog.d(TAG, "start projection");
        // The watcher is registered only on the first start; later starts find it already set.
        registerRotation();

        // Each start builds a new core bound to whatever projection was last passed to
        // setMediaProjection.
        mMirrorVideoCore = new MirrorVideoCore(mMediaProjection, mirrorVideoOption);
        if (sIsRecordVideo.get()) {
            mMirrorVideoCore.setIsRecordVideo(true);
            mMirrorVideoCore.setRecordVideoPath(sRecordVideoPath);
        }
        mMirrorVideoCore.start();
        // Audio is prepared after video has started, and only when MirrorAudioManager reports that
        // audio is needed.
        if (MirrorAudioManager.isNeedRecordAudio()) {
            MirrorAudioManager.getInstance().prepareAudioRecorder(mMediaProjection);
        }
    }

    private void unregisterRotation() {
        if (null != mIRotationWatcher) {
            WindowHelper.getInstance().unregisterRotationWatcher(mIRotationWatcher);
            mIRotationWatcher = null;
        }
    }

    /**
     * The watcher is removed first so no rotation callback restarts capture during teardown.
     * stopProjection runs while sInstance is still set, because it returns early otherwise, and
     * only then is the singleton cleared.
     */
    public synchronized void destroy() {
        RLog.d(TAG, "destroy Project");

        unregisterRotation();
        stopProjection();
        destroyProjection();
        sInstance = null;
    }

    /**
     * Does nothing when no projection is held; otherwise it stops the projection and drops it, so
     * isMediaProjectionExisted becomes false.
     */
    public void destroyProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    /**
     * Before any core exists, returns the resolution CodecLimit derives from the server size
     * alone, which is 1280x720 unless it has been changed.
     */
    public Resolution getRecorderRes() {
        if (mMirrorVideoCore == null) {
            RLog.e(TAG, "mMirrorVideoManager is null , return default res");

            return CodecLimit.getEncodeResolution(sServerWidth, sServerHeight);
        }
        return mMirrorVideoCore.getMirrorVideoOption().getEncodeRes();
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    public boolean isMediaProjectionExisted() {
        return mMediaProjection != null;
    }

    public void onBufferCountFeedback(int count) {
        if (mMirrorVideoCore != null) {
            mMirrorVideoCore.onBufferCountFeedback(count);
        }
    }

    public void onBufferIsFull(boolean isFull) {
        if (mMirrorVideoCore != null) {
            // Pauses when the buffer is full and the core is encoding, and resumes when the buffer
            // is not full and the core is idle; the equality check skips calls that would not
            // change state.
            if (!mIsCallingPauseByStartProjection.get() && mMirrorVideoCore.IsEncoding() == isFull) {
                if (isFull) {
                    mMirrorVideoCore.pause();
                } else {
                    mMirrorVideoCore.restart();
                }
            }
        }
    }

    public void sendKeyFrame() {
        if (mMirrorVideoCore != null) {
            mMirrorVideoCore.requestKeyFrame();
        }
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }

    /**
     * Records the size for a later no-argument startProjection without starting anything.
     */
    public void setResolution(int width, int height) {
        mLastWidth = width;
        mLastHeight = height;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }

    /**
     * 开始投影
     */
    public synchronized void startProjection(final int width, final int height) {
        // 两次开始投影时间间隔太短时，分辨率不同则延迟执行
        RLog.d(TAG, "startProjection,interval: " + (System.currentTimeMillis() - mLastStartTime));

        // Math.abs also treats a clock set back by less than 500 ms as a recent call. Within the
        // window, a different size is deferred by another 500 ms and an identical size is dropped.
        // Example: a start at t=0 with 1280x720, then a request for 720x1280 at t=200, runs at
        // about t=700.
        if (Math.abs(System.currentTimeMillis() - mLastStartTime) < START_INTERVAL) {
            if (width != mLastWidth || height != mLastHeight) {
                // 延迟一下再开始
                mLastStartTime = System.currentTimeMillis();
                mLastWidth = width;
                mLastHeight = height;
                ThreadUtils.Task<Boolean> task = new ThreadUtils.Task<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // Runs on the executor thread; doStartProjection is synchronized and
                        // rechecks the mirroring state at the moment it runs.
                        doStartProjection(width, height);
                        return true;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFail(Throwable t) {
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                    }
                };
                ThreadUtils.executeBySingleWithDelay(task, START_INTERVAL, TimeUnit.MILLISECONDS);
            } else {
                RLog.e(TAG, "Start projection is too fast");
            }

            return;
        }

        mLastStartTime = System.currentTimeMillis();
        doStartProjection(width, height);
    }

    /**
     * 释放视频数据capture等资源
     * 与 startProjection 对应
     */
    public synchronized void stopProjection() {
        // Once destroy has cleared the singleton, calls made through an old reference do nothing.
        if (sInstance == null) {
            return;
        }

        RLog.i(TAG, "stop projection");
        // Server size returns to the 1280x720 default and the stored rotation to 0 for the next
        // session.
        sServerWidth = 1280;
        sServerHeight = 720;
        mCurrentRotation = 0;

        if (mMirrorVideoCore != null) {
            mMirrorVideoCore.release();
            mMirrorVideoCore = null;
        }

        // The projection is stopped here only when no notification is configured; otherwise the
        // field stays set and destroyProjection stops it.
        if (mMediaProjection != null && !ScreenShare.getInstance().getConfig().isShowNotification()) {
            mMediaProjection.stop();
        }

        if (MirrorAudioManager.isNeedRecordAudio()) {
            MirrorAudioManager.getInstance().stop();
        }
    }

    /**
     * Replays the last size through the throttled path, so it too is deferred or dropped within
     * 500 ms of a previous start.
     */
    public void startProjection() {
        startProjection(mLastWidth, mLastHeight);
    }
}
