/*
 * Broadcasts each login state change to all callbacks registered under observer keys; the map is
 * concurrent, so registration from other threads can overlap delivery, and re-adding an observer
 * replaces its callback.
 */
package com.renvivex.imsdk.callback.stub

import com.renvivex.imsdk.callback.aidl.ILoginCallback
import com.renvivex.imsdk.common.IMCallback
import com.renvivex.rtmq.im.jni.LoginState
import java.util.concurrent.ConcurrentHashMap

/**
 * 登录回调
 *
 */
class LoginCallbacks : ILoginCallback {

    private val mCallbacks = ConcurrentHashMap<Any, IMCallback<LoginState>?>()

    fun addCallback(observer: Any, callback: IMCallback<LoginState>?) {
        mCallbacks[observer] = callback
    }

    override fun onLoginStatusChanged(loginState: LoginState) {
        for (callback in mCallbacks.values) {
            callback?.call(loginState)
        }
    }

    fun removeCallback(observer: Any) {
        mCallbacks.remove(observer)
    }
}
