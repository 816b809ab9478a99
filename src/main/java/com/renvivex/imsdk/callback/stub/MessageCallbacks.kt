/*
 * Delivers every received message to each registered callback in the map's iteration order rather
 * than registration order; callbacks are keyed by observer, so removal needs the same object
 * passed to addMessageCallback.
 */
package com.renvivex.imsdk.callback.stub

import com.renvivex.imsdk.callback.aidl.IMessageCallback
import com.renvivex.imsdk.common.IMCallback
import com.renvivex.rtmq.im.jni.IMMessage
import java.util.concurrent.ConcurrentHashMap

/**
 * 消息回调
 *
 */
class MessageCallbacks : IMessageCallback {

    private val mMessageCallbacks = ConcurrentHashMap<Any, IMCallback<IMMessage>?>()

    fun addMessageCallback(observer: Any, callback: IMCallback<IMMessage>?) {
        mMessageCallbacks[observer] = callback
    }

    override fun onReceived(message: IMMessage) {
        for (callback in mMessageCallbacks.values) {
            callback?.call(message)
        }
    }

    fun removeMessageCallback(observer: Any) {
        mMessageCallbacks.remove(observer)
    }
}
