/*
 * Fans out incoming room and single-chat command data to every registered callback, kept in two
 * thread-safe maps keyed by an observer object. An observer registers and unregisters separately
 * for each kind, and registering the same observer again replaces its earlier callback.
 */
package com.renvivex.imsdk.callback.stub

import com.renvivex.imsdk.callback.aidl.ICommandCallback
import com.renvivex.imsdk.common.IMCallback
import com.renvivex.rtmq.im.jni.RoomCmdData
import com.renvivex.rtmq.im.jni.SingleCmdData
import java.util.concurrent.ConcurrentHashMap

/**
 * 指令回调
 *
 */
class CommandCallbacks : ICommandCallback {

    /**
     * 单聊
     */
    private val mSingleCommandCallbacks = ConcurrentHashMap<Any, IMCallback<SingleCmdData>?>()

    /**
     * 房间命令
     */
    private val mRoomCommandCallbacks = ConcurrentHashMap<Any, IMCallback<RoomCmdData>?>()

    fun addRoomCommandCallback(observer: Any, callback: IMCallback<RoomCmdData>?) {
        mRoomCommandCallbacks[observer] = callback
    }

    fun addSingleCommandCallback(observer: Any, callback: IMCallback<SingleCmdData>?) {
        mSingleCommandCallbacks[observer] = callback
    }

    override fun onReceiveRoomCommand(cmdData: RoomCmdData) {
        // Iteration over a ConcurrentHashMap view is weakly consistent, so a callback added or
        // removed while a command is being delivered may or may not receive it, and no exception
        // is thrown.
        for (callback in mRoomCommandCallbacks.values) {
            callback?.call(cmdData)
        }
    }

    override fun onReceiveSingleCommand(cmdData: SingleCmdData) {
        for (callback in mSingleCommandCallbacks.values) {
            callback?.call(cmdData)
        }
    }

    fun removeRoomCommandCallback(observer: Any) {
        mRoomCommandCallbacks.remove(observer)
    }

    fun removeSingleCommandCallback(observer: Any) {
        mSingleCommandCallbacks.remove(observer)
    }
}
