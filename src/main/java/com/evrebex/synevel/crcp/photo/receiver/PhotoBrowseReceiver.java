/*
 * Receiver side of photo browsing. init stores the caller's request handler and registers an
 * internal listener through nativeInit. When a photo URI arrives, the handler gets a new
 * PhotoReceiverHandler bound to that session id, so it can report results through the native send
 * methods. Scale and stop events are routed by session id to the OnPhotoBrowseListener entries
 * added with addPhotoBrowseListener.
 */
package com.evrebex.synevel.crcp.photo.receiver;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 接受来自发送端的图片浏览请求。
 */
public class PhotoBrowseReceiver extends Service {

    private static final String TAG = PhotoBrowseReceiver.class.getSimpleName();

    /**
     * Holds one entry per addPhotoBrowseListener call, and duplicate ids are not merged, so an id
     * registered twice receives each scale or stop event twice. Copy-on-write lets the callbacks
     * iterate while entries are added or removed.
     */
    private final List<PhotoSession> mPhotoSessions = new CopyOnWriteArrayList<PhotoSession>();

    /**
     * 请求显示图片时的处理器。
     */
    private PhotoBrowseRequestHandler mPhotoShowRequestHandler;

    public static native String getServiceId();
    @Deprecated
    public static String getServiceName(){
        return getServiceId();
    }

    static {
        // Loads the native library once, at class initialisation, so the native methods below can
        // be bound.
        System.loadLibrary("crcp_bundle");
    }

    public PhotoBrowseReceiver(Crcp crcp) {
        super(crcp);
    }

    private final PhotoBrowseReceiverListener mOnPhotoBrowseReceiverListener = new PhotoBrowseReceiverListener() {
        @Override
        public void onReceivePhotoUri(final String sessionId, int port, final String photoUri, double scale) {
            // If no handler has been set, the request is ignored. The port argument is not used
            // here.
            if (mPhotoShowRequestHandler != null) {
                // A new handler is made for each request, so its reply methods address exactly
                // this sessionId.
                PhotoReceiverHandler photoReceiverHandler = new PhotoReceiverHandler(sessionId, PhotoBrowseReceiver.this);
                mPhotoShowRequestHandler.onRequestPhotoShow(photoReceiverHandler, photoUri, scale);
            }
        }

        @Override
        public void onRequest(String sessionId) {
        }

        @Override
        public void onScale(String sessionId, double scale, double xPoint, double yPoint) {
            for (PhotoSession photoSession : mPhotoSessions) {
                if (photoSession.getSessionId().equals(sessionId)) {
                    photoSession.getOnPhotoBrowseListener().onScale(scale, xPoint, yPoint);
                }
            }
        }

        @Override
        public void onStop(String sessionId) {
            for (PhotoSession photoSession : mPhotoSessions) {
                if (photoSession.getSessionId().equals(sessionId)) {
                    photoSession.getOnPhotoBrowseListener().onStop();
                }
            }
        }
    };

    public void addPhotoBrowseListener(String sessionId, OnPhotoBrowseListener onPhotoBrowseListener) {
        PhotoSession photoSession = new PhotoSession(sessionId, onPhotoBrowseListener);
        mPhotoSessions.add(photoSession);
    }

    /**
     * 开启图片浏览功能。
     * 此时发送端就可以发起图片浏览请求了。
     *
     * @param photoShowRequestHandler 请求显示图片时的处理器。请通过{@link PhotoReceiverHandler#sendLoadProgress}等方法发送图片显示结果。
     */
    public void init(PhotoBrowseRequestHandler photoShowRequestHandler) {
        // The handler is stored before nativeInit, so it is already in place if a request arrives
        // right after registration.
        mPhotoShowRequestHandler = photoShowRequestHandler;
        nativeInit(mOnPhotoBrowseReceiverListener);
    }

    public void removePhotoBrowseListener(String sessionId) {
        if (mPhotoSessions != null) {
            // Only the first entry with a matching id is removed, and later duplicates stay
            // registered. Removing inside the loop is allowed because the iterator walks a
            // snapshot.
            for (PhotoSession photoSession : mPhotoSessions) {
                if (photoSession.getSessionId().equals(sessionId)) {
                    mPhotoSessions.remove(photoSession);
                    break;
                }
            }
        }
    }

    private native long nativeCreateNativeInstance(Crcp crcp);
    private native void nativeReleaseNativeInstance();
    private native void nativeInit(PhotoBrowseReceiverListener listener);

    /**
     * 向发送端发送图片缩放指令。
     */
    public native void nativeSendScale(String sessionId, double scale, double xPoint, double yPoint);

    /**
     * 向发送端发送图片显示结束的指令。
     */
    public native void nativeExit(String sessionId);

    public native void nativeSendOutOfRange(String sessionId, int index);

    /**
     * 接收端向发送端发送当前图片加载进度百分比
     * @param loadProgress 图片当前加载百分比
     */
    public native void nativeSendLoadProgress(String sessionId, int loadProgress);

    /**
     * 通知发送端图片显示成功
     */
    public native void nativeSendPhotoSuccess(String sessionId);

    /**
     * 通知发送端图片显示失败
     */
    public native void nativeSendPhotoFail(String sessionId);

    @Override
    public long createNativeInstance(Object... params) {
        // params[0] must be a Crcp, or the cast throws. An empty array throws
        // ArrayIndexOutOfBoundsException.
        return nativeCreateNativeInstance((Crcp) params[0]);
    }

    @Override
    public void releaseNativeInstance() {
        nativeReleaseNativeInstance();
    }

    @Override
    public String getId() {
        return getServiceId();
    }
}
