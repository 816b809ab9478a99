// Stand-in for the rtmq base native library (RtmqBase): its connection is one to ImServer, signed
// in as the init user.
package com.renvivex.rtmq.shadows;

import com.renvivex.rtmq.base.jni.IBaseObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.renvivex.rtmq.base.jni.RtmqBase", isInAndroidSdk = false)
public class ShadowRtmqBase {
    /** This app's connection to ImServer. */
    static String cid;
    private IBaseObserver baseObserver;

    @Implementation
    protected void setBaseObserver(IBaseObserver observer) {
        baseObserver = observer;
    }

    @Implementation
    protected int init(String domain, String appid, String deviceId, String uid, String token, int platform, String initExt) {
        if (uid == null || uid.isEmpty()) {
            baseObserver.onDisconnectCallback(ImServer.NOT_LOGGED_IN, "no user");
            return ImServer.NOT_LOGGED_IN;
        }
        cid = ImServer.connect(uid, ShadowRtmqIM::deliver);
        baseObserver.onConnectCallback(cid, token);
        ShadowRtmqIM.loggedIn();
        return ImServer.OK;
    }

    @Implementation
    protected boolean isConnected() {
        return ImServer.userOf(cid) != null;
    }

    @Implementation
    protected void exit() {
        if (!isConnected()) return;
        ImServer.disconnect(cid);
        baseObserver.onDisconnectCallback(ImServer.OK, "exit");
    }
}
