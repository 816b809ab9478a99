/*
 * Package-private callbacks keyed by session id. PhotoBrowseReceiver passes its own implementation
 * to nativeInit.
 */
package com.evrebex.synevel.crcp.photo.receiver;

interface PhotoBrowseReceiverListener {
    void onRequest(String sessionId);
    void onReceivePhotoUri(String sessionId, int port, String photoUri, double scale);
    void onStop(String sessionId);
    void onScale(String sessionId, double scale, double xPoint, double yPoint);
}
