/*
 * Pairs a session id with the OnPhotoBrowseListener that PhotoBrowseReceiver calls for scale and
 * stop events carrying that id.
 */
package com.evrebex.synevel.crcp.photo.receiver;

class PhotoSession {
    private String mSessionId;
    private OnPhotoBrowseListener mOnPhotoBrowseListener;

    public PhotoSession(String sessionId, OnPhotoBrowseListener onPhotoBrowseListener){
        mSessionId = sessionId;
        mOnPhotoBrowseListener = onPhotoBrowseListener;
    }

    public OnPhotoBrowseListener getOnPhotoBrowseListener() {
        return mOnPhotoBrowseListener;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
