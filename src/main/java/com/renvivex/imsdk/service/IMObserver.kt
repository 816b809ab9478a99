/*
 * IMObserver is a singleton IIMObserver that relays IM events (messages, notifications, room and
 * single commands, login and logout status, command results) to whichever listener is registered
 * for each kind. Five nullable callback fields are the only shared state. Each setter replaces the
 * stored listener, and every event is skipped silently while its listener is null. Before
 * dispatch, notifications and commands get the context's traceId. Login-anomaly notifications are
 * parsed and may also change the login state. Login and logout status changes produce an extra
 * JNI_LOG notification.
 */
package com.renvivex.imsdk.service

import com.renvivex.imsdk.callback.aidl.ICommandCallback
import com.renvivex.imsdk.callback.aidl.ICommandResultCallback
import com.renvivex.imsdk.callback.aidl.IMessageCallback
import com.renvivex.imsdk.callback.aidl.INotifyCallback
import com.renvivex.imsdk.callback.stub.LoginCallbacks
import com.renvivex.imsdk.common.Platform
import com.renvivex.imsdk.common.extend.toJson
import com.renvivex.imsdk.common.log.IMLog
import com.renvivex.imsdk.common.notify.NotifyData
import com.renvivex.imsdk.common.notify.NotifyID
import com.renvivex.library.mc.common.json.JsonParser
import com.renvivex.rtmq.base.jni.RtmqContext
import com.renvivex.rtmq.im.jni.Conversation
import com.renvivex.rtmq.im.jni.IIMObserver
import com.renvivex.rtmq.im.jni.IMMessage
import com.renvivex.rtmq.im.jni.IMNotify
import com.renvivex.rtmq.im.jni.LoginState
import com.renvivex.rtmq.im.jni.RoomCmdData
import com.renvivex.rtmq.im.jni.SingleCmdData
import com.renvivex.rtmq.im.jni.SingleCmdReq
import com.renvivex.rtmq.im.jni.SingleCmdRsp
import java.util.ArrayList

object IMObserver : IIMObserver {
    /**
     * Only one listener per kind is held. Setting a new one discards the old, and setting null
     * turns that kind of forwarding off.
     */
    private var mLoginCallback: LoginCallbacks? = null
    private var mMessageCallback: IMessageCallback? = null
    private var mNotifyCallback: INotifyCallback? = null
    private var mCommandResultCallback: ICommandResultCallback? = null
    private var mCommandCallback: ICommandCallback? = null

    override fun onConvUpdateCallback(convList: ArrayList<Conversation>?) {
        IMLog.a("onConvUpdateCallback $convList")
    }

    override fun onIMLogCallback(file: String, line: Int, func: String, severity: Int, content: String) {
        mNotifyCallback?.let { notify ->
            notify.onNotify(
                    IMNotify(
                            NotifyID.JNI_LOG,
                            NotifyData.LogInfo(severity, "[$file($line) $func] $content").toJson()
                    )
            )
        }
    }

    override fun onIMMessageCallback(msg: IMMessage, context: RtmqContext) {
        IMLog.a("[IM][message][r] ${JsonParser.toJson(msg)}")
        mMessageCallback?.let { it.onReceived(msg) }
    }

    override fun onIMNotifyCallback(notify: IMNotify, context: RtmqContext) {
        IMLog.d("[IM][notify]:  [$notify], context = [${context.toJson()}]")
        // The traceId is copied onto the notification so the notify listener receives the
        // originating context's trace id.
        notify.traceId = context.traceId
        //监听登录异常错误回调的通知
        if (notify.notifyId == NotifyID.LOGIN_ANOMALY) {
            // If the data is null or blank, or parsing returns null, the early return drops the
            // whole notification, and mNotifyCallback never sees it.
            val loginAnomaly = notify.notifyData?.let { data ->
                if (data.isNotBlank()) {
                    JsonParser.fromJson(data, NotifyData.LoginAnomaly::class.java)
                } else {
                    null
                }
            } ?: run {
                return
            }
            IMLog.i("login anomaly.  >>> ${loginAnomaly.getPlatformType()} reason: ${loginAnomaly.reason}")
            // Only anomalies on the ANDROID platform change the login state. Anomalies on other
            // platforms are just forwarded below.
            if (loginAnomaly.getPlatformType() == Platform.ANDROID) {
                //如果当前android平台异常了，就通知到业务层
                mLoginCallback?.onLoginStatusChanged(LoginState.LOGIN_ANOMALY)
            }
        }
        // Every notification reaches this point except a LOGIN_ANOMALY whose data could not be
        // parsed.
        mNotifyCallback?.onNotify(notify)
    }

    override fun onIMRoomCommandCallback(data: RoomCmdData, context: RtmqContext) {
        // The trace id is set before dispatch, and logging happens only after the listener
        // returns.
        data.traceId = context.traceId
        mCommandCallback?.onReceiveRoomCommand(data)
        IMLog.i("[IM][room-cmd][r] $data")
    }

    override fun onIMSingleCommandCallback(data: SingleCmdData, context: RtmqContext) {
        data.traceId = context.traceId
        mCommandCallback?.onReceiveSingleCommand(data)
        IMLog.i("[IM][single-cmd][r] $data")
    }

    override fun onLoginStatusCallback(code: Int) {
        IMLog.a("onLoginStatusCallback $code")
        // A code of 0 maps to LOGIN. Any other value, for example -1, maps to LOGIN_FAIL.
        mLoginCallback?.onLoginStatusChanged(if (0 == code) LoginState.LOGIN else LoginState.LOGIN_FAIL)
        val log = "onLoginStatusCallback >> $code"
        // The status is also reported as a JNI_LOG notification with a fixed severity of 3. For
        // example, code 5 gives "onLoginStatusCallback >> 5".
        mNotifyCallback?.onNotify(
                IMNotify(
                        NotifyID.JNI_LOG,
                        NotifyData.LogInfo(3, log).toJson()
                )
        )
    }

    override fun onLogoutStatusCallback(code: Int) {
        IMLog.a("onLogoutStatusCallback $code")
        // Every logout code maps to LOGOUT. The code itself appears only in the log and in the
        // JNI_LOG text.
        mLoginCallback?.onLoginStatusChanged(LoginState.LOGOUT)
        val log = "onLogoutStatusCallback >> $code"
        mNotifyCallback?.onNotify(
                IMNotify(
                        NotifyID.JNI_LOG,
                        NotifyData.LogInfo(3, log).toJson()
                )
        )
    }

    override fun onSendIMSingleCommandAsyncCallback(req: SingleCmdReq?, rsp: SingleCmdRsp?, status: Int, sequenceNumber: Long) {
        IMLog.i("[IM][single-cmd][result][async] $status $sequenceNumber $req $rsp $mCommandResultCallback")
        // The nullable req and rsp, status and sequenceNumber are passed through unchanged.
        mCommandResultCallback?.let {
            it.onSingleCommandResult(req, rsp, status, sequenceNumber)
        }
    }

    fun setCommandCallback(callback: ICommandCallback?) {
        mCommandCallback = callback
    }

    fun setCommandResultCallback(callback: ICommandResultCallback?) {
        mCommandResultCallback = callback
        IMLog.a("setCommandResultCallback $callback")
    }

    fun setLoginCallback(callback: LoginCallbacks?) {
        mLoginCallback = callback
    }

    fun setMessageCallback(callback: IMessageCallback?) {
        mMessageCallback = callback
    }

    fun setNotifyCallback(callback: INotifyCallback?) {
        mNotifyCallback = callback
    }
}
