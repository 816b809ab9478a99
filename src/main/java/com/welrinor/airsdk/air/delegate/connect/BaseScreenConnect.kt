/*
 * Base for screen connections. For each code it chooses between the Air route, parsed from the
 * code, and a local link through the ScreenShare connect manager, and it keeps the local state in
 * an atomic flag. connectByCode saves the listener on the local route. connectSuccess and
 * connectFail then settle that attempt, and connectFail falls back to connectByAirCode when it has
 * link info. Subclasses supply the Air join, the capability list and the connection queries.
 */
package com.welrinor.airsdk.air.delegate.connect

import com.evrebex.synevel.screensharesdk.ScreenShare
import com.evrebex.synevel.screensharesdk.ServerConnectCallback
import com.evrebex.synevel.screensharesdk.common.bean.LinkCodeInfo
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.evrebex.synevel.screensharesdk.connection.linkcode.LinkCodeParse
import com.evrebex.synevel.screensharesdk.connection.linkcode.LinkCodeParseResult
import com.welrinor.airsdk.air.AirServer
import com.welrinor.airsdk.air.state.ConnectType
import com.welrinor.airsdk.air.state.SupportType

import java.util.concurrent.atomic.AtomicBoolean


abstract class BaseScreenConnect : ConnectCallbacks {
    private val TAG = "BaseScreenConnect"
    /**
     * Saved only on the local route and read later by connectSuccess and connectFail, so it
     * belongs to the most recent local attempt.
     */
    private var listener: ConnectCallbacks.ConnectCallback2? = null
    /**
     * Atomic so that the set, clear and getAndSet calls from different callbacks see one
     * consistent value.
     */
    var isLocalConnected = AtomicBoolean(false)
    override fun connectByCode(code: String, listener: ConnectCallbacks.ConnectCallback2?) {
        RLog.d(
            TAG,
            "connectByCode() called with: code = $code, listener = $listener" + ",force use air: " + AirServer.instance.isForceUseAir
        )
        // When Air is forced, the code is parsed and the local manager is skipped. A parse failure
        // reaches the caller with code -1.
        if (AirServer.instance.isForceUseAir) {
            LinkCodeParse.parse(code, object : LinkCodeParseResult {
                override fun onResult(
                    success: Boolean,
                    linkCodeInfo: LinkCodeInfo,
                    errorMsg: String,
                ) {
                    if (success) {
                        //成功，直接走 Air 流程，进行连接
                        connectByAirCode(linkCodeInfo, errorMsg, listener)
                    } else {
                        listener?.onFail(errorMsg, -1)
                    }

                }
            })

        } else {
            // The flag is cleared and the listener saved before the manager is called, so a later
            // connectSuccess or connectFail reports to this caller.
            isLocalConnected.set(false)
            this.listener = listener
            ScreenShare.getInstance().connectManager?.connectByAirCode(
                code,
                object : ServerConnectCallback {
                    override fun onSuccess(ip: String?) {
                    }

                    override fun onError(errorMsg: String?, errorCode: Int) {
                    }
                }
            );

        }
    }

    abstract fun connectByAirCode(info: LinkCodeInfo, errorMsg: String?,
                                  listener: ConnectCallbacks.ConnectCallback2?)

    internal fun connectFail(info: LinkCodeInfo?, errorMsg: String?, errorCode: Int) {
        RLog.d(TAG, "onConnectFail() called with: info = " + info + ", errorMsg = " + errorMsg + ", errorCode = " + errorCode)
        // Cleared first, so isConnectToLocal() is false while the Air fallback runs.
        isLocalConnected.set(false)
        //有企业码，则走AirCode流程，否则认为连接失败
        info?.let {
            // The Air fallback reuses the listener saved by connectByCode. Without link info, the
            // error message and code pass through unchanged.
            connectByAirCode(info,errorMsg, listener)
        }?: run {
            listener?.onFail(errorMsg, errorCode)
        }
    }

    internal fun connectSuccess(name: String) {
        RLog.d(TAG, "connectSuccess() 连接上本地: name = $name")
        // Set before the listener is notified, so code in onSuccess already sees a local
        // connection.
        isLocalConnected.set(true)
        listener?.onSuccess(ConnectType.LOCAL, name)
    }


    /**
     * The connect manager is disconnected only for a local connection; the flag is cleared either
     * way, before the disconnect, so the session end it causes is not reported again as a drop.
     */
    override fun disconnect() {
        if (isLocalConnected.getAndSet(false)) {
            ScreenShare.getInstance().connectManager?.disconnect()
        }
    }

    /**
     * True only between connectSuccess and the next connectByCode, connectFail or disconnect.
     */
    fun isConnectToLocal(): Boolean {
        return isLocalConnected.get()
    }

    abstract fun getServerSupportList(): List<SupportType>?

    abstract override fun isConnectToAir(): Boolean

    abstract override fun isConnected(): Boolean

}
