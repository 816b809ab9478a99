/*
 * Prepares a photo for casting and drives the photo-browse protocol. requestShowPhoto compresses
 * the photo into a cache directory or reuses a cached copy, binds the result to the local HTTP
 * server, then sends a show command with the device's Wi-Fi IP, the server port and a URI for the
 * photo. When the media status is IDLE and session audit is supported, the command waits until the
 * audit listener reports the share request allowed. init must run first, because it sets the cache
 * path, status and listener and registers the sender callbacks, which pass protocol events on to
 * the PhotoBrowse listener.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.photo;

import android.net.Uri;
import android.text.TextUtils;

import com.evrebex.synevel.crcp.photo.sender.PhotoBrowserSenderListener;
import com.evrebex.synevel.mobile.protocol.base.PhotoBrowse;
import com.evrebex.synevel.mobile.protocol.base.SessionAudit;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.SessionAuditManager;
import com.evrebex.synevel.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.synevel.screensharesdk.common.photocompress.InputStreamAdapter;
import com.evrebex.synevel.screensharesdk.common.photocompress.Luban;
import com.evrebex.synevel.screensharesdk.common.photocompress.OnCompressListener;
import com.evrebex.synevel.screensharesdk.common.utils.FileUtils;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.httpserver.HttpServerManager;
import com.evrebex.synevel.screensharesdk.media.MediaStatus;
import com.evrebex.synevel.screensharesdk.photo.PhotoCastManager;
import com.evrebex.synevel.screensharesdk.photo.PhotoConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoBrowseProtocolService {
    private static final String TAG = "NewPhotoBrowseService";
    private PhotoBrowse.Listener mListener;
    public static final int COMPRESS_IGNORE_SIZE_KB = 100;
    /**
     * Static, so every instance shares it; init fills it only while it is empty, and
     * requestShowPhoto builds all cache paths from it, so init has to run before any request.
     */
    public static String COMPRESS_CACHE_PATH;
    /**
     * Set by sendExitPhotoCommand and cleared at the start of each requestShowPhoto; compression
     * success and audit approval both check it so a photo the user has already left is not shown.
     */
    private Boolean mIsCancelPlay = false;
    /**
     * Set by init; only IDLE sends a request through session audit before showing.
     */
    private volatile MediaStatus mediaStatus;
    /**
     * Holds the compressed photo while an audit request is pending, so onRequestAllowed knows what
     * to show.
     */
    private BaseFileInfo mCurrentShowPhoto;

    /**
     * Lock state and denial go on to the PhotoBrowse listener; unlock is only logged.
     */
    private SessionAudit.Listener mSessionAuditListener = new SessionAudit.Listener() {
        @Override
        public void onLocked(boolean isLocked) {
            RLog.d(TAG, "session audit onLocked :" + isLocked);
            if (mListener != null) {
                mListener.onLocked(isLocked);
            }
        }

        @Override
        public void onUnlocked(boolean isUnlocked) {
            RLog.d(TAG, "session audit onUnlocked :" + isUnlocked);
        }

        @Override
        public void onRequestAllowed() {
            RLog.d(TAG, "apply to share is allowed");
            // Sends nothing if no photo is waiting or the user exited while approval was pending.
            if (mCurrentShowPhoto != null && !mIsCancelPlay) {
                sendPhotoShowCommand(mCurrentShowPhoto);
            }
        }

        @Override
        public void onRequestDenied() {
            RLog.d(TAG, "apply to share is rejected");
            if (mListener != null) {
                mListener.onRequestDenied();
            }
        }
    };

    public void init(PhotoBrowse.Listener listener, final MediaStatus mediaStatus) {
        if (TextUtils.isEmpty(COMPRESS_CACHE_PATH)) {
            COMPRESS_CACHE_PATH = PhotoCastManager.CACHE_PATH + File.separator + "compress_img";
        }
        this.mediaStatus = mediaStatus;
        RLog.d(TAG, "init PhotoBrowseService");
        mListener = listener;
        // The sender listener is a field initializer, so it already exists when it is registered
        // here.
        CrcpManager.getInstance().getPhotoBrowseSender().setListener(mOnPhotoServiceListener);
    }

    /**
     * Passes sender events on to the PhotoBrowse listener when one is set; load progress is only
     * logged.
     */
    private PhotoBrowserSenderListener mOnPhotoServiceListener = new PhotoBrowserSenderListener() {
        @Override
        public void onLoadProgress(int progress) {
            RLog.d(TAG, "Photo onLoadProgress");
        }

        @Override
        public void onScale(double scale, double x, double y) {
            RLog.d(TAG, "Photo onScale");
            if (mListener != null) {
                mListener.onScale(scale, x, y);
            }
        }

        @Override
        public void onPhotoSuccess() {
            RLog.d(TAG, "Photo onPhotoSuccess");
            if (mListener != null) {
                mListener.onPhotoSuccess();
            }
        }

        @Override
        public void onOutOfRange(int maxStepCount) {
            RLog.d(TAG, "Photo onOutOfRange:" + maxStepCount);
            if (mListener != null) {
                mListener.onOutOfRange(maxStepCount);
            }
        }

        @Override
        public void onExitPhotoByServer() {
            RLog.d(TAG, "Photo onExitPhotoByServer");
            if (mListener != null) {
                mListener.onExitPhotoByServer();
            }
        }

        @Override
        public void onPhotoFail() {
            RLog.d(TAG, "Photo onPhotoFail");
            if (mListener != null) {
                mListener.onPhotoFail();
            }
        }
    };

    public void requestShowPhoto(final BaseFileInfo photo) {
        mIsCancelPlay = false;
        // The cache directory must exist before compression writes into it or the filter checks
        // for cached files.
        FileUtils.createOrExistsDir(COMPRESS_CACHE_PATH);
        // Photos under COMPRESS_IGNORE_SIZE_KB are not compressed. The rename listener returns the
        // cache name of the photo, so output files match the cache lookups by getCacheName(photo).
        Luban.with(ScreenShare.getInstance().getContext())
                .ignoreBy(COMPRESS_IGNORE_SIZE_KB)
                .setFocusAlpha(true)
                .load(new MyInputStreamAdapter(photo))
                .setTargetDir(COMPRESS_CACHE_PATH)
                .setRenameListener(s -> getCacheName(photo))
                // Skip GIFs and photos that already have a compressed copy in the cache
                .filter(s -> {
                    // The cache key combines the photo Uri and name, so photos with the same name
                    // from different places map to different cached files.
                    File file = new File(COMPRESS_CACHE_PATH + File.separator + getCacheName(photo));
                    // Returning false skips compression for empty names, GIFs, and photos whose
                    // cached copy already exists, for example a second request for the same Uri
                    // and name.
                    return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif") && !file.exists();
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        RLog.d("compress onStart() ");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Starts from the original photo, which is sent unchanged if neither a new
                        // output file nor a cached copy exists.
                        BaseFileInfo compressedPhoto = photo;
                        if (file != null && file.exists()) {
                            compressedPhoto = copyPhotoInfo(photo, file);
                        } else {
                            // Covers sources the filter skipped: a cached copy from an earlier
                            // request is used when it exists.
                            File cacheFile = new File(COMPRESS_CACHE_PATH + File.separator + getCacheName(photo));
                            if (cacheFile.exists()) {
                                RLog.d(TAG, "no compress,use cache");
                                compressedPhoto = copyPhotoInfo(photo, cacheFile);
                            }
                        }
                        if (mListener != null) {
                            // Drops the result if sendExitPhotoCommand ran while compression was
                            // in progress.
                            if (mIsCancelPlay) {
                                RLog.d(TAG, "onSuccess: ");
                                return;
                            }

                            onCompressSuccess(compressedPhoto);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        RLog.d(TAG, "compress onError，error msg : " + e.getMessage());
                        if (mListener != null) {
                            mListener.onPhotoFail();
                        }
                    }
                })
                .launch();
    }

    public void sendExitPhotoCommand() {
        RLog.d(TAG, "sendExitPhotoShowCommand");
        // The flag is set before the exit command so that compression or approval callbacks that
        // arrive later do nothing.
        mIsCancelPlay = true;
        CrcpManager.getInstance().getPhotoBrowseSender().sendExitPhotoCommand();
    }

    public void sendPhotoScaleCommand(double scale, double x, double y) {
        RLog.d(TAG, "sendPhotoScaleCommand centerX:" + scale + "/centerY:" + x + "/scale:" + y);
        CrcpManager.getInstance().getPhotoBrowseSender().sendPhotoScaleCommand(scale, x, y);
    }

    public void sendPhotoShowCommand(String ip, int port, String uri, double maxStepCount) {
        RLog.d(TAG, "sendPhotoShowCommand, request photo show,ip:" + ip + ",port:" + port + ",uri:" + uri + ",maxZoomIn:" + maxStepCount);
        CrcpManager.getInstance().getPhotoBrowseSender().sendPhotoShowCommand(ip, port, uri, maxStepCount);
    }

    /**
     * Builds the show URI from the photo's Uri plus "/file_name=" and its name, for example a
     * compressed copy at ".../compress_img/1f3a_pic.jpg" becomes
     * ".../compress_img/1f3a_pic.jpg/file_name=pic.jpg", and sends it with the Wi-Fi IP, the HTTP
     * server port and the maximum zoom step.
     */
    private void sendPhotoShowCommand(BaseFileInfo photo) {
        String ip = NetworkUtil.getWifiIpString();
        int port = HttpServerManager.getInstance().getListeningPort();
        String photoUri = photo.getUri().toString() + "/file_name=" + photo.getName();
        double maxZoomIn = PhotoConstant.MAX_ZOOM_IN;
        RLog.d(TAG, "sendPhotoShowCommand, request photo show,ip:" + ip + ",port:" + port + ",uri:" + photoUri + ",maxZoomIn:" + maxZoomIn);
        sendPhotoShowCommand(ip, port, photoUri, maxZoomIn);
    }

    /**
     * Produces the hex hash of the Uri string, an underscore, and the name; a hash of 0x1f3a and
     * name "pic.jpg" give "1f3a_pic.jpg". Negative hashes print as eight unsigned hex digits, and
     * a null Uri hashes as "null".
     */
    private String getCacheName(BaseFileInfo photo) {
        return Integer.toHexString(String.valueOf(photo.getUri()).hashCode()) + "_" + photo.getName();
    }

    /**
     * Keeps the name and date of the source photo, but takes the Uri from the compressed file's
     * absolute path and the size from its length; the file type is set to 3.
     */
    private BaseFileInfo copyPhotoInfo(BaseFileInfo info, File compressFile) {
        BaseFileInfo photo = new BaseFileInfo();
        photo.setName(info.getName());
        photo.setUri(Uri.parse(compressFile.getAbsolutePath()));
        photo.setSize(compressFile.length());
        photo.setDate(info.getDate());
        photo.setFileType(3);
        RLog.d("compress success " + compressFile.getAbsolutePath());
        return photo;
    }

    /**
     * Starts the HTTP server if it is not running; if starting fails, the listener gets
     * onPhotoFail and nothing is bound or sent.
     */
    private void onCompressSuccess(BaseFileInfo compressedPhoto) {
        HttpServerManager httpServerManager = HttpServerManager.getInstance();
        if (!httpServerManager.isServerAlive()) {
            try {
                httpServerManager.startServer();
            } catch (IOException e) {
                RLog.e(TAG, "Start server error, error message : " + e.getMessage());
                if (mListener != null) {
                    mListener.onPhotoFail();
                }
                return;
            }
        }
        // Binding comes before any show command so that the server has the photo to serve when the
        // receiver asks for it.
        httpServerManager.bindPlayObject(compressedPhoto);
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        // In IDLE with session audit support, the photo is stored and sent from onRequestAllowed;
        // otherwise it is sent at once.
        if (mediaStatus == MediaStatus.IDLE && sessionAuditManager.supportSessionAudit()) {
            sessionAuditManager.setListener(mSessionAuditListener);
            sessionAuditManager.applyForShare();
            mCurrentShowPhoto = compressedPhoto;
        } else {
            sendPhotoShowCommand(compressedPhoto);
        }
    }

    /**
     * Supplies the compressor with the photo's bytes, either from its cache file or through the
     * content resolver.
     */
    public class MyInputStreamAdapter extends InputStreamAdapter {
        private BaseFileInfo mInfo;

        public MyInputStreamAdapter(BaseFileInfo info) {
            this.mInfo = info;
        }

        @Override
        public InputStream openInternal() throws IOException {
            // With no cache file path the photo is read through the content resolver from its Uri.
            if (TextUtils.isEmpty(mInfo.getCacheFilePath())) {
                return ScreenShare.getInstance().getContext().getContentResolver().openInputStream(mInfo.getUri());
            }
            File file = new File(mInfo.getCacheFilePath());
            // A cache path that points to a missing file also falls back to the Uri.
            if (file.exists()) {
                return new FileInputStream(file);
            } else {
                return ScreenShare.getInstance().getContext().getContentResolver().openInputStream(mInfo.getUri());
            }
        }

        @Override
        public String getPath() {
            return mInfo.getName();
        }
    }
}
