// Stand-in for the rtmq_im native library (RtmqIM): the IM session of the base connection's user on
// ImServer.
package com.renvivex.rtmq.shadows;

import com.renvivex.rtmq.base.jni.RtmqContext;
import com.renvivex.rtmq.im.jni.IIMObserver;
import com.renvivex.rtmq.im.jni.SingleCmdData;
import com.renvivex.rtmq.im.jni.SingleCmdReq;
import com.renvivex.rtmq.im.jni.SingleCmdRsp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.renvivex.rtmq.im.jni.RtmqIM", isInAndroidSdk = false)
public class ShadowRtmqIM {
    private static IIMObserver observer;

    @Implementation
    protected void setIMObserver(IIMObserver imObserver) {
        observer = imObserver;
    }

    @Implementation
    protected boolean GetIsBind() {
        return ImServer.isOnline(ImServer.userOf(ShadowRtmqBase.cid));
    }

    @Implementation
    protected void Logout() {
        ImServer.logout(ImServer.userOf(ShadowRtmqBase.cid));
        if (observer != null) observer.onLogoutStatusCallback(ImServer.OK);
    }

    @Implementation
    protected SingleCmdRsp SendIMSingleCommand(SingleCmdReq req, int flag) {
        SingleCmdRsp rsp = new SingleCmdRsp();
        rsp.code = ImServer.sendCommand(ImServer.userOf(ShadowRtmqBase.cid), req.toUid, req.msg);
        return rsp;
    }

    static void loggedIn() {
        if (observer != null) observer.onLoginStatusCallback(ImServer.OK);
    }

    static void deliver(String fromUid, byte[] msg, String traceId) {
        SingleCmdData data = new SingleCmdData();
        data.msg = msg;
        RtmqContext context = new RtmqContext();
        context.traceId = traceId;
        context.topic = "im";
        if (observer != null) observer.onIMSingleCommandCallback(data, context);
    }
}
