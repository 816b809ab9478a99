/*
 * Wraps the native RTMQ IM command calls for sending one-to-one and room commands, and registers
 * listeners for incoming commands and for single-command results. Each listener add or remove
 * changes one of two callback holders and then passes that same holder to IMObserver again; the
 * observe variants tie removal to a LifecycleOwner's destroy. The sending overloads build a
 * request by encoding strings to bytes and copying lists into ArrayLists, then call four
 * params-based methods. Suspend versions run the blocking call on Dispatchers.IO. Blocking
 * versions throw IMException unless the reply is successful, and async versions catch every
 * Throwable and report failure as -99 or null.
 */
package com.renvivex.imsdk.api

import androidx.lifecycle.LifecycleOwner
import com.renvivex.imsdk.callback.stub.CommandCallbacks
import com.renvivex.imsdk.callback.stub.CommandResultCallbacks
import com.renvivex.imsdk.common.IMCallback
import com.renvivex.imsdk.common.bean.SingleCommandResult
import com.renvivex.imsdk.common.exception.IMException
import com.renvivex.imsdk.common.extend.runOnDestroy
import com.renvivex.imsdk.common.log.IMLog
import com.renvivex.imsdk.service.IMObserver
import com.renvivex.rtmq.im.jni.RoomCmdData
import com.renvivex.rtmq.im.jni.RoomCmdReq
import com.renvivex.rtmq.im.jni.RoomCmdRsp
import com.renvivex.rtmq.im.jni.RtmqIM
import com.renvivex.rtmq.im.jni.SendIMSingleCommandAsyncRsp
import com.renvivex.rtmq.im.jni.SingleCmdData
import com.renvivex.rtmq.im.jni.SingleCmdReq
import com.renvivex.rtmq.im.jni.SingleCmdRsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommandApi{
    private val mIMObserver = IMObserver
    /**
     * The same holder instance is kept for the life of this object, so every add or remove on this
     * instance edits one shared set of incoming-command listeners.
     */
    private val mCommandCallback = CommandCallbacks()
    /**
     * A separate holder keeps result listeners apart from the incoming-command listeners above.
     */
    private val mCommandResultCallback = CommandResultCallbacks()

    // Rtmq-End-2-End command callback related.
    // RTMQ HIGH-Level API
    fun addSingleCommandCallback(observer: Any, callback: IMCallback<SingleCmdData>) {
        mCommandCallback.addSingleCommandCallback(observer, callback)
        // The updated holder is handed to IMObserver after every change, so IMObserver is given
        // this holder whatever the order of add and remove calls.
        mIMObserver.setCommandCallback(mCommandCallback)
    }

    fun addRoomCommandCallback(observer: Any, callback: IMCallback<RoomCmdData>) {
        mCommandCallback.addRoomCommandCallback(observer, callback)
        mIMObserver.setCommandCallback(mCommandCallback)
    }

    fun removeSingleCommandCallback(observer: Any) {
        mCommandCallback.removeSingleCommandCallback(observer)
        mIMObserver.setCommandCallback(mCommandCallback)
    }

    fun removeRoomCommandCallback(observer: Any) {
        mCommandCallback.removeRoomCommandCallback(observer)
        mIMObserver.setCommandCallback(mCommandCallback)
    }

    /**
     * The owner itself is the observer key, which lets the destroy hook remove exactly the
     * listener added here without the caller keeping a reference.
     */
    fun observeRoomCommand(lifecycleOwner: LifecycleOwner, callback: IMCallback<RoomCmdData>) {
        addRoomCommandCallback(lifecycleOwner, callback)
        lifecycleOwner.runOnDestroy {
            removeRoomCommandCallback(lifecycleOwner)
        }
    }

    fun observeSingleCommand(lifecycleOwner: LifecycleOwner, callback: IMCallback<SingleCmdData>) {
        addSingleCommandCallback(lifecycleOwner, callback)
        lifecycleOwner.runOnDestroy {
            removeSingleCommandCallback(lifecycleOwner)
        }
    }

    // Rtmq-End-2-End command callback related
    fun addCommandResultCallback(observer: Any, callback: IMCallback<SingleCommandResult>) {
        mCommandResultCallback.addSingleCommandResultCallback(observer, callback)
        mIMObserver.setCommandResultCallback(mCommandResultCallback)
    }

    fun removeCommandResultCallback(observer: Any) {
        mCommandResultCallback.removeSingleCommandResultCallback(observer)
        mIMObserver.setCommandResultCallback(mCommandResultCallback)
    }

    fun observeCommandResult(lifecycleOwner: LifecycleOwner, callback: IMCallback<SingleCommandResult>) {
        addCommandResultCallback(lifecycleOwner, callback)
        lifecycleOwner.runOnDestroy {
            removeCommandResultCallback(lifecycleOwner)
        }
    }

    suspend fun sendSingleCommand(toAppid: String, toUid: List<String>, toPlatform: List<Int>, msg: String): SingleCmdRsp?{
        // String payloads become bytes via toByteArray (UTF-8), and both lists are copied into new
        // ArrayLists before the request is built.
        return sendSingleCommand(SingleCmdReq(toAppid, ArrayList(toUid), ArrayList(toPlatform), msg.toByteArray()))
    }

    fun sendSingleCommandAsync(toAppid: String, toUid: List<String>, toPlatform: List<Int>, msg: String): Long{
        return sendSingleCommandAsync(SingleCmdReq(toAppid, ArrayList(toUid), ArrayList(toPlatform), msg.toByteArray()))
    }

    fun sendSingleCommandBlocking(toAppid: String, toUid: List<String>, toPlatform: List<Int>, msg: String): SingleCmdRsp? {
        return sendSingleCommandBlocking(SingleCmdReq(toAppid, ArrayList(toUid), ArrayList(toPlatform), msg.toByteArray()))
    }

    suspend fun sendRoomCommand(roomid: Long, msg: String): RoomCmdRsp?{
        return sendRoomCommand(RoomCmdReq(roomid, msg.toByteArray()))
    }


    fun sendRoomCommandBlocking(roomid: Long, msg: String): RoomCmdRsp? {
        return sendRoomCommandBlocking(RoomCmdReq(roomid, msg.toByteArray()))
    }

    @Suppress("autoUnboxing")
    fun sendSingleCommandAsync(toAppid: String, toUid: List<String>, toPlatform: List<Int>, msg: ByteArray): Long {
        return sendSingleCommandAsync(SingleCmdReq(
            toAppid,
            ArrayList(toUid),
            ArrayList(toPlatform),
            msg))
    }

    @Suppress("autoUnboxing")
    fun sendSingleCommandAsyncForResponse(toAppid: String, toUid: List<String>, toPlatform: List<Int>, msg: ByteArray): SendIMSingleCommandAsyncRsp? {
        return sendSingleCommandAsyncForResponse(SingleCmdReq(
            toAppid,
            ArrayList(toUid),
            ArrayList(toPlatform),
            msg))
    }

    fun sendSingleCommandBlocking(toAppid: String, toUid: List<String>, toPlatform: List<Int>, msg: ByteArray): SingleCmdRsp? {
        return sendSingleCommandBlocking(SingleCmdReq(
            toAppid,
            ArrayList(toUid),
            ArrayList(toPlatform),
            msg))
    }

    suspend fun sendRoomCommand(roomid: Long, msg: ByteArray): RoomCmdRsp?{
        return sendRoomCommand(RoomCmdReq(roomid, msg))
    }

    fun sendRoomCommandBlocking(roomid: Long, msg: ByteArray): RoomCmdRsp? {
        return sendRoomCommandBlocking(RoomCmdReq(roomid, msg))
    }

    suspend fun sendSingleCommand(params: SingleCmdReq): SingleCmdRsp?{
        // The blocking native call is moved off the caller's thread; an IMException thrown by
        // sendSingleCommandBlocking propagates out of this suspend call.
        return withContext(Dispatchers.IO) {
            sendSingleCommandBlocking(params)
        }
    }

    fun sendSingleCommandAsync(params: SingleCmdReq): Long{
        return try {
            val result = RtmqIM.SendIMSingleCommandAsync(params, 0)
            IMLog.d("[IM][single-cmd][s][async] $params [result] $result")
            // -99 marks failure both when the native call returns null and when it throws; for
            // example, a null response yields -99L instead of a sequence number.
            result?.sequenceNumber ?: -99L
        } catch (e: Throwable) {
            IMLog.e(e)
            -99
        }
    }

    fun sendSingleCommandAsyncForResponse(params: SingleCmdReq): SendIMSingleCommandAsyncRsp? {
        return try {
            val result = RtmqIM.SendIMSingleCommandAsync(params, 0)
            IMLog.d("[IM][single-cmd][s][async] $params [result] $result")
            result
        } catch (e: Throwable) {
            IMLog.e(e)
            // Any Throwable is logged and turned into null, so this method never throws.
            null
        }
    }

    fun sendSingleCommandBlocking(params: SingleCmdReq): SingleCmdRsp {
        val result = RtmqIM.SendIMSingleCommand(params, 0)
        IMLog.d("[IM][single-cmd][s] $params [result] $result")
        // Only a non-null, successful reply is returned; a null reply or one with isSuccessful
        // false is passed to IMException and thrown.
        if (result != null && result.isSuccessful) return result
        throw IMException(result)
    }

    suspend fun sendRoomCommand(params: RoomCmdReq): RoomCmdRsp?{
        return withContext(Dispatchers.IO) {
            sendRoomCommandBlocking(params)
        }
    }

    fun sendRoomCommandBlocking(params: RoomCmdReq): RoomCmdRsp {
        // Follows the same rule as the single-command blocking path: anything but a non-null
        // successful RoomCmdRsp ends in an IMException.
        val result = RtmqIM.SendIMRoomCommand(params, 0)
        IMLog.d("[IM][room-cmd][s] $params [result] $result")
        if (result != null && result.isSuccessful) return result
        throw IMException(result)
    }

}
