/*
 * Tracks one photo or file cast to the receiver and relays its protocol events to a single app
 * listener. Requests go out through the protocol service, and the inner listener receives its
 * replies. That listener moves mMediaStatus between IDLE and PLAYING, takes the session audit lock
 * on the first success and releases it on exit, failure or out-of-range, then forwards the event.
 * exitPhotoBrowse also tells the receiver to leave and stops the HTTP server; destroy adds
 * clearing the listener and the shared cache folder.
 */
package com.evrebex.synevel.screensharesdk.photo;

import android.text.TextUtils;

import com.evrebex.synevel.mobile.protocol.base.PhotoBrowse;
import com.evrebex.synevel.mobile.protocol.newprotocol.photo.PhotoBrowseProtocolService;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.SessionAuditManager;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.synevel.screensharesdk.common.photocompress.Luban;
import com.evrebex.synevel.screensharesdk.common.utils.FileUtils;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.httpserver.HttpServerManager;
import com.evrebex.synevel.screensharesdk.media.MediaStatus;

import java.io.File;

/**
 * 图片投放管理
 */
public class PhotoCastManager implements IManager {
    private static final String TAG = "PhotoCastManager";

    /**
     * Each callback reads the outer listener field when it runs, so the state change still happens
     * but the event is dropped when no app listener is set.
     */
    public class PhotoListener implements PhotoBrowse.Listener{

        private PhotoListener() {
        }

        @Override
        public void onExitPhotoByServer() {
            RLog.d(TAG, "Photo onExitPhotoByServer");
            unlockAndIdle();
            if (mOnPhotoCastManagerListener != null) {
                mOnPhotoCastManagerListener.onExit();
            }
        }

        @Override
        public void onLocked(boolean isLocked) {
            // Only an unlock reported while a photo is showing counts as an audit error;
            // mMediaStatus is left as it is, and only the audit flag and the app are told.
            if (!isLocked && isPlaying()) {
                ScreenShare.getInstance().getSessionAuditManager().setSessionAuditStatus(false);
                if (mOnPhotoCastManagerListener != null) {
                    mOnPhotoCastManagerListener.onSessionAuditError();
                }
            }
        }

        @Override
        public void onOutOfRange(int code) {
            RLog.d(TAG, "Photo onOutOfRange:" + code);
            unlockAndIdle();
            if (mOnPhotoCastManagerListener != null) {
                mOnPhotoCastManagerListener.onOutOfRange(code);
            }
        }

        @Override
        public void onPhotoFail() {
            RLog.d(TAG, "Photo onPhotoFail");
            unlockAndIdle();
            if (mOnPhotoCastManagerListener != null) {
                mOnPhotoCastManagerListener.onPhotoFail();
            }
        }

        @Override
        public void onPhotoSuccess() {
            RLog.d(TAG, "Photo onPhotoSuccess");
            SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
            // The lock is taken only on the IDLE to PLAYING step, so a further success while
            // already PLAYING does not lock again; unlockAndIdle uses the opposite test, so
            // repeated exits unlock only once.
            if (mMediaStatus == MediaStatus.IDLE && sessionAuditManager.isSessionAuditOn()) {
                mMediaStatus = MediaStatus.PLAYING;

                boolean ret = sessionAuditManager.lock();
                RLog.d(TAG, "session audit do lock " + ret);
            }
            // Set again outside the check so the status also becomes PLAYING when auditing is off.
            mMediaStatus = MediaStatus.PLAYING;
            if (mOnPhotoCastManagerListener != null) {
                mOnPhotoCastManagerListener.onPhotoSuccess();
            }
        }

        @Override
        public void onRequestDenied() {
            if (mOnPhotoCastManagerListener != null) {
                mOnPhotoCastManagerListener.onRequestDenied();
            }
        }

        @Override
        public void onScale(double scale, double x, double y) {
            RLog.d(TAG, "Photo onScale");
            if (mOnPhotoCastManagerListener != null) {
                mOnPhotoCastManagerListener.onScale(scale, x, y);
            }
        }
    }

    private final PhotoBrowseProtocolService mService;
    /**
     * Shared by all instances and set only by a constructor that finds it empty.
     */
    public static String CACHE_PATH;
    /**
     * volatile so that changes made in protocol callbacks are seen by getMediaStatus and isPlaying
     * callers on any thread.
     */
    private volatile MediaStatus mMediaStatus = MediaStatus.IDLE;
    private OnPhotoCastManagerListener mOnPhotoCastManagerListener;

    /**
     * Set by requestPhotoShow before any reply arrives, so it names the last requested file even
     * if that request fails; only destroy clears it.
     */
    private BaseFileInfo mPlayInfo = null;

    public PhotoCastManager() {
        // Example: if the app's files directory is <data>/files, the cache path becomes
        // <data>/mirror, a sibling of files rather than inside it.
        if (TextUtils.isEmpty(CACHE_PATH)) {
            CACHE_PATH = ScreenShare.getInstance().getContext().getFilesDir().getParent() + File.separator + "mirror";
        }

        mService = new PhotoBrowseProtocolService();
        // The enum is passed by value, so the service receives IDLE here and does not see later
        // changes to the field.
        mService.init(new PhotoListener(),mMediaStatus);
    }



    /**
     * 清理投放文件缓存
     */
    public static void deleteCache() {
        // Does nothing when no path has been set yet or the folder does not exist.
        if (!TextUtils.isEmpty(CACHE_PATH) && FileUtils.isFileExists(CACHE_PATH)) {
            boolean succeed = FileUtils.deleteAllInDir(CACHE_PATH);
            RLog.d(TAG, "delete files : " + succeed);
        }
    }

    @Override
    public void destroy() {
        // Cleared before the exit command is sent, so callbacks arriving from now on are not
        // forwarded to the app.
        mPlayInfo = null;
        mOnPhotoCastManagerListener = null;

        exitPhotoBrowse();
        deleteCache();
    }

    /**
     * 退出图片/文件投放
     */
    public void exitPhotoBrowse() {
        RLog.d(TAG, "exitPhotoBrowse");
        Luban.destroy();
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        // Same unlock test as unlockAndIdle; the exit command and server stop are sent even when
        // nothing was showing.
        if (mMediaStatus != MediaStatus.IDLE && sessionAuditManager.isSessionAuditOn()) {
            boolean ret = sessionAuditManager.unlock();
            RLog.d(TAG, "session audit do unlock " + ret);
        }
        mMediaStatus = MediaStatus.IDLE;
        mService.sendExitPhotoCommand();
        HttpServerManager.getInstance().stopServer();
    }

    private void unlockAndIdle() {
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        if (mMediaStatus != MediaStatus.IDLE && sessionAuditManager.isSessionAuditOn()) {
            boolean ret = sessionAuditManager.unlock();
            RLog.d(TAG, "session audit do unlock " + ret);
        }
        mMediaStatus = MediaStatus.IDLE;
    }

    /**
     * 获取投放状态
     *
     * @return 投放状态
     */
    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public BaseFileInfo getPlayInfo() {
        return mPlayInfo;
    }

    /**
     * 是否正在图片/文件预览状态
     *
     * @return true : 是， false ：否
     */
    public boolean isPlaying() {
        return mMediaStatus == MediaStatus.PLAYING;
    }

    public void requestPhotoScaleChange(double scale, double x, double y) {
        mService.sendPhotoScaleCommand(scale, x, y);
    }

    /**
     * 请求图片/文件预览
     */
    public void requestPhotoShow(BaseFileInfo fileInfo) {
        // The status is not changed here; it turns PLAYING only when onPhotoSuccess arrives.
        mPlayInfo = fileInfo;
        mService.requestShowPhoto(fileInfo);
    }

    public void setOnPhotoCastManagerListener(OnPhotoCastManagerListener onPhotoCastManagerListener) {
        mOnPhotoCastManagerListener = onPhotoCastManagerListener;
    }

    public interface OnPhotoCastManagerListener {
        /**
         * 退出
         */
        void onExit();

        void onOutOfRange(int code);

        void onPhotoFail();

        void onPhotoSuccess();

        /**
         * 请求被拒绝
         */
        void onRequestDenied();

        void onScale(double scale, double x, double y);

        /**
         * 退出图片/文件预览，启动投屏投失败
         */
        void onSessionAuditError();
    }
}
