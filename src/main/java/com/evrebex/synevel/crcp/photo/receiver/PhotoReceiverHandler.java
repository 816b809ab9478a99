/*
 * Binds one session id to a PhotoBrowseReceiver, so the code showing a photo can report back
 * without tracking the id itself. Each reply method forwards its arguments, plus the stored id, to
 * the receiver's matching native method. PhotoBrowseReceiver creates one instance per incoming
 * photo request.
 */
package com.evrebex.synevel.crcp.photo.receiver;

public class PhotoReceiverHandler {
    private String mSessionId;
    private PhotoBrowseReceiver mPhotoBrowseReceiver;

    public PhotoReceiverHandler(String sessionId, PhotoBrowseReceiver photoBrowseReceiver) {
        mSessionId = sessionId;
        mPhotoBrowseReceiver = photoBrowseReceiver;
    }

    public void exit() {
        mPhotoBrowseReceiver.nativeExit(mSessionId);
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void sendLoadProgress(int progress) {
        mPhotoBrowseReceiver.nativeSendLoadProgress(mSessionId, progress);
    }

    @Deprecated
    public void sendOutOfRange(int index) {
        mPhotoBrowseReceiver.nativeSendOutOfRange(mSessionId, index);
    }

    public void sendPhotoFail() {
        mPhotoBrowseReceiver.nativeSendPhotoFail(mSessionId);
    }

    public void sendPhotoSuccess() {
        mPhotoBrowseReceiver.nativeSendPhotoSuccess(mSessionId);
    }

    public void sendScale(double scale, double xPoint, double yPoint) {
        mPhotoBrowseReceiver.nativeSendScale(mSessionId, scale, xPoint, yPoint);
    }
}
