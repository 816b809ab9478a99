/*
 * onRequest is overloaded by session type; onCloseRequest carries a long id, the type
 * CameraSession.id returns.
 */
package com.evrebex.synevel.crcp.byod.server;

import com.evrebex.synevel.crcp.byod.server.camera.CameraSession;
import com.evrebex.synevel.crcp.byod.server.mic.MicSession;

public interface IByodServerListener {
    void onRequest(String remote_id, CameraSession session);
    void onRequest(String remote_id, MicSession session);
    void onCloseRequest(String remote_id, long sessionId);
}
