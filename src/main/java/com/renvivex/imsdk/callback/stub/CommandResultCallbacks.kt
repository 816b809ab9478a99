/*
 * Relays the outcome of a sent single-chat command to each registered callback, keyed by observer,
 * so a caller removes its own entry with the same key it registered with.
 */
package com.renvivex.imsdk.callback.stub

import com.renvivex.imsdk.callback.aidl.ICommandResultCallback
import com.renvivex.imsdk.common.IMCallback
import com.renvivex.imsdk.common.bean.SingleCommandResult
import com.renvivex.rtmq.im.jni.SingleCmdReq
import com.renvivex.rtmq.im.jni.SingleCmdRsp
import java.util.concurrent.ConcurrentHashMap

/**
 * 指令结果回调
 *
 */
class CommandResultCallbacks : ICommandResultCallback {

    /**
     * 单聊指令回调
     */
    private val mCommandResultCallbacks = ConcurrentHashMap<Any, IMCallback<SingleCommandResult>?>()

    fun addSingleCommandResultCallback(observer: Any, callback: IMCallback<SingleCommandResult>?) {
        mCommandResultCallbacks[observer] = callback
    }

    override fun onSingleCommandResult(req: SingleCmdReq, rsp: SingleCmdRsp, status: Int, sequenceNumber: Long) {
        for (callback in mCommandResultCallbacks.values) {
            // A new SingleCommandResult bundling request, response, status and sequence number is
            // built for each callback, so each observer gets its own instance.
            callback?.call(SingleCommandResult(req, rsp, status, sequenceNumber))
        }
    }

    fun removeSingleCommandResultCallback(observer: Any) {
        mCommandResultCallbacks.remove(observer)
    }
}
