/*
 * Runs screen mirroring on top of MirrorManager. startScreenMirror takes the result of the
 * screen-capture permission request and hands it to the MirrorHelper singleton: on Android 10 and
 * later as the raw result code and intent, and on older versions as a MediaProjection built right
 * away. It then starts the base mirror flow. Protocol callbacks (mirrorSuccess,
 * onResolutionChange, encode start and stop) update both this manager's mStatus and the
 * ScreenShare-wide status, and start or stop MirrorService. Start and stop calls are each
 * throttled to one per 500 ms, using separate timestamps.
 */
package com.evrebex.synevel.screensharesdk;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.MirrorProtocolService;
import com.evrebex.synevel.screensharesdk.common.codec.CodecLimit;
import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.mirror.MirrorHelper;
import com.evrebex.synevel.screensharesdk.mirror.MirrorService;
import com.evrebex.synevel.screensharesdk.status.MirrorStatus;

import java.util.Objects;

public class ScreenMirrorManager extends MirrorManager {

    private static final String TAG = "ScreenMirrorManager";
    /**
     * Minimum gap in milliseconds between two accepted starts, and between two accepted stops. The
     * two timestamps below start at 0, so the first call always passes.
     */
    private static final int TIME_INTERVAL = 500;
    private long mLastStartTime = 0L;
    private long mLastStopTime = 0L;

    @Override
    public boolean isMirroring() {
        return isScreenMirroring();
    }

    public boolean isScreenMirroring() {
        return mStatus == MirrorStatus.SCREEN_MIRRORING;
    }

    /**
     * Releases MirrorHelper's resources first, then the base mirror state.
     */
    public void destroyScreenMirror() {
        MirrorHelper.getInstance().destroy();
        super.destroyMirror();
    }

    /**
     * Order: base teardown, then stopMirror, then helper and base mirror destruction, then
     * listener removal. If a stop was accepted less than 500 ms earlier, the stopMirror step here
     * returns early and only logs.
     */
    @Override
    public void destroy() {
        super.destroy();
        stopMirror();
        destroyScreenMirror();
        removeAllListener();
    }

    /**
     * 使用屏幕录制授权结果启动屏幕串流
     */
    public void startScreenMirror(Context context, int resultCode,
                                  Intent data) {
        // Defaults the mirror type to MirrorType.TYPE_JOIN.
        startScreenMirror(context, resultCode, data, MirrorType.TYPE_JOIN);
    }

    @Override
    public void stopMirror() {
        // Example: a stop accepted at t=1000 ms and another call at t=1300 ms gives a gap of 300 <
        // 500, so the second call is logged and ignored. A call at t=1600 ms gives 600 and is
        // accepted.
        if(System.currentTimeMillis() - mLastStopTime < TIME_INTERVAL) {
            RLog.e(TAG, "stopMirror too fast!!!");
            return;
        }
        // The timestamp is recorded before the base stop runs, so a repeated call made while that
        // stop is still running is rejected.
        mLastStopTime = System.currentTimeMillis();
        super.stopMirror();
    }

    public void startScreenMirror(Context context, int resultCode,
                                  Intent data, MirrorType type) {
        // A rejected call returns before anything changes, including the timestamp, so the 500 ms
        // window is measured from the last accepted start.
        if(System.currentTimeMillis() - mLastStartTime < TIME_INTERVAL) {
            RLog.e(TAG, "startScreenMirror too fast!!!");
            return;
        }
        // The protocol service is created once, with this manager passed in, and is reused by
        // later starts.
        if(mService == null) {
            mService = new MirrorProtocolService(this);
        }
        mLastStartTime = System.currentTimeMillis();
        // Any projection kept from an earlier start is released before the new grant is stored.
        MirrorHelper.getInstance().destroyProjection();
        // On API 29 and later only the grant is stored on MirrorHelper and no projection is
        // created here. Below that, the projection is obtained at once from the given context's
        // MediaProjectionManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MirrorHelper.getInstance().setResultCode(resultCode);
            MirrorHelper.getInstance().setResultData(data);
        } else {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection mediaProjection = mediaProjectionManager
                .getMediaProjection(resultCode, data);
            // Throws NullPointerException with this message when the system returns no projection.
            // By then the start timestamp and protocol service are already set.
            Objects.requireNonNull(mediaProjection, "mediaProjection cannot be null");
            MirrorHelper.getInstance().setMediaProjection(mediaProjection);
        }
        super.startMirror(type);
    }

    @Override
    public void mirrorSuccess() {
        RLog.d(TAG, "onMirrorSuccess");
        // Both statuses are set before super.mirrorSuccess(), so isScreenMirroring() already
        // returns true while the base class handles the success.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.SCREEN_MIRRORING);
        mStatus = MirrorStatus.SCREEN_MIRRORING;
        super.mirrorSuccess();
    }

    @Override
    public void onBufferCountFeedback(int count) {
        MirrorHelper.getInstance().onBufferCountFeedback(count);
    }

    @Override
    public void onBufferIsFull(boolean isBufferFull) {
        MirrorHelper.getInstance().onBufferIsFull(isBufferFull);
    }

    @Override
    public void onMirrorStartEncode() {
        RLog.d(TAG, "Start encode");
        super.onMirrorStartEncode();
        // MirrorService is started with the SDK context only after the base class has handled the
        // start of encoding.
        MirrorService.startMe(ScreenShare.getInstance().getContext());
    }

    @Override
    public void onMirrorStopEncode() {
        RLog.d(TAG, "Stop encode");
        super.onMirrorStopEncode();
        MirrorService.sendStopMirrorNotificationBroadcast();
        // The stop broadcast goes out first, then MirrorHelper's projection is stopped.
        MirrorHelper.getInstance().stopProjection();
    }

    @Override
    public void onResolutionChange(int width, int height) {
        // A non-positive width or height falls back to the last stored server size. Example: (0,
        // 1080) after a stored 1920x1080 gives 1920x1080.
        if (width <= 0 || height <= 0) {
            width = MirrorHelper.sServerWidth;
            height = MirrorHelper.sServerHeight;
        }
        MirrorHelper.sServerWidth = width;
        MirrorHelper.sServerHeight = height;
        // The stored server size is converted to an encoder size through CodecLimit, and
        // MirrorService is restarted with that size rather than the raw server size.
        Resolution encodeResolution = CodecLimit.getEncodeResolution(width, height);
        mStatus = MirrorStatus.SCREEN_MIRRORING;
        ScreenShare.getInstance().setStatus(ScreenShareStatus.SCREEN_MIRRORING);
        MirrorService.startMe(ScreenShare.getInstance().getContext(),
            encodeResolution.getWidth(), encodeResolution.getHeight());
    }
}
