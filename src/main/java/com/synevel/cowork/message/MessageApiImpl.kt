/*
 * Wraps the RtmqIM client behind MessageApi. init starts the client and registers login, notify
 * and single-command callbacks keyed by this instance, and destroy removes those same keys before
 * logging out and disconnecting the message center. Incoming commands are decoded as UTF-8 and
 * forwarded to the stored callback. sendCommand waits for a response and reduces it to a success
 * flag.
 */
package com.synevel.cowork.message

import android.content.Context
import com.evrebex.synevel.log.NLog
import com.renvivex.imsdk.RtmqIM
import com.renvivex.imsdk.callback.NotifyCallback
import com.renvivex.imsdk.common.IMCallback
import com.renvivex.imsdk.common.notify.NotifyData
import com.renvivex.library.mc.RenvivexMessageCenter
import com.renvivex.rtmq.im.jni.IMNotify
import com.renvivex.rtmq.im.jni.LoginState
import com.renvivex.rtmq.im.jni.SingleCmdReq

class MessageApiImpl(private val context: Context): MessageApi {
    private val TAG = MessageApiImpl::class.java.simpleName
    private var messageCallback: MessageApi.MessageCallback? = null
    /**
     * Only logs login state changes; nothing else reads them.
     */
    private val loginCallback = IMCallback<LoginState> {
        NLog.d(TAG, "loginCallback: $it")
    }

    private val notifyCallback = object: NotifyCallback {
        override fun onPlatformLogin(platformLogin: NotifyData.PlatformLogin?) {
            NLog.d(TAG, "onPlatformLogin: $platformLogin")
        }

        override fun onPlatformLogout(platformLogout: NotifyData.PlatformLogout?) {
            NLog.d(TAG, "onPlatformLogout: $platformLogout")
        }

        override fun onPlatformLoginAnomaly(loginAnomaly: NotifyData.LoginAnomaly?) {
            super.onPlatformLoginAnomaly(loginAnomaly)
            "onPlatformLoginAnomaly: $loginAnomaly"
        }

        override fun onOtherNotify(imNotify: IMNotify) {
            super.onOtherNotify(imNotify)
        }
    }

    override fun init(params: Map<String, String>?) {
        NLog.d(TAG, "init, isLogin: ${RtmqIM.isLogin()}, param: $params")
        // A client that is already logged in is left as it is, so the callbacks are not registered
        // a second time.
        if(RtmqIM.isLogin()) return
        RtmqIM.init(context, params)
        RtmqIM.setDebug(false)

        RtmqIM.addLoginCallback(this, loginCallback)
        RtmqIM.addNotifyCallback(this, notifyCallback)
        RtmqIM.commandApi.addSingleCommandCallback(this) {
            val msg = String(it.msg, Charsets.UTF_8)
            NLog.d(TAG, "singleCommandCallback: traceId=${it.traceId}, $msg")
            // The match is on the exact text "type":"heart_beat" with no spaces, so a payload
            // spaced differently would still be forwarded. A message that arrives before
            // setMessageCallback is lost through the null-safe call.
            if(!msg.contains("\"type\":\"heart_beat\"")) {
                // heart beat 消息不透传
                messageCallback?.onReceived(msg)
            }
        }
    }

    override fun destroy() {
        NLog.d(TAG, "destroy: ")
        RtmqIM.removeLoginCallback(this)
        RtmqIM.removeNotifyCallback(this)
        RtmqIM.commandApi.removeSingleCommandCallback(this)
        RtmqIM.logout()
        RenvivexMessageCenter.disconnect()
    }

    override fun sendCommand(
        appId: String,
        uid: String,
        platforms: ArrayList<Int>,
        msg: String
    ): Boolean {
        return try {
            // The single uid is wrapped in a one-element list. A response code of 0 counts as
            // success, and any exception becomes false after the current login state is logged.
            val req = SingleCmdReq(appId, arrayListOf(uid), platforms, msg)
            val rsp = RtmqIM.commandApi.sendSingleCommandBlocking(req)
            NLog.d(TAG, "sendCommand: $rsp")
            rsp.code == 0
        } catch (ex: Exception) {
            NLog.e(TAG, "sendCommand: ${RtmqIM.isLogin()}, $ex")
            false
        }
    }

    override fun setMessageCallback(callback: MessageApi.MessageCallback) {
        messageCallback = callback
    }
}
