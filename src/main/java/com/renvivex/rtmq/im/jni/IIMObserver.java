/*
 * Callback interface for the IM library's events: messages, notices, room and single commands,
 * conversation updates, log lines and login and logout status.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.rtmq.base.jni.RtmqContext;

import java.util.ArrayList;

/**
 * Events the rtmq_im library reports; registered with RtmqIM.setIMObserver.
 */
public interface IIMObserver {

    void onConvUpdateCallback(ArrayList<Conversation> convList);

    void onIMLogCallback(String file, int line, String func, int severity, String content);

    void onIMMessageCallback(IMMessage msg, RtmqContext context);

    void onIMNotifyCallback(IMNotify notify, RtmqContext context);

    void onIMRoomCommandCallback(RoomCmdData data, RtmqContext context);

    void onIMSingleCommandCallback(SingleCmdData data, RtmqContext context);

    void onLoginStatusCallback(int code);

    void onLogoutStatusCallback(int code);

    /**
     * sequenceNumber matches the one SendIMSingleCommandAsyncRsp returned when the send started,
     * which pairs each result with its request.
     */
    void onSendIMSingleCommandAsyncCallback(SingleCmdReq req, SingleCmdRsp rsp, int status, long sequenceNumber);
}
