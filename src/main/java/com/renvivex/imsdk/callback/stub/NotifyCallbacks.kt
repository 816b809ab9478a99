/*
 * Routes platform notifications to registered NotifyCallback instances by notification ID. Login
 * anomaly, platform login and platform logout notifications have their JSON payload parsed into a
 * typed object and passed to the matching method; any other ID goes to onOtherNotify with the raw
 * notification. Each notification reaches one method per callback.
 */
package com.renvivex.imsdk.callback.stub

import com.renvivex.imsdk.callback.NotifyCallback
import com.renvivex.imsdk.callback.aidl.INotifyCallback
import com.renvivex.imsdk.common.notify.NotifyData
import com.renvivex.imsdk.common.notify.NotifyID
import com.renvivex.library.mc.common.json.JsonParser
import com.renvivex.rtmq.im.jni.IMNotify
import java.util.concurrent.ConcurrentHashMap

/**
 * 通知回调
 *
 */
class NotifyCallbacks : INotifyCallback {

    private val mCallbacks = ConcurrentHashMap<Any, NotifyCallback>()

    fun addCallback(observer: Any, callback: NotifyCallback) {
        mCallbacks[observer] = callback
    }

    override fun onNotify(notify: IMNotify) {
        when (notify.notifyId) {
            NotifyID.LOGIN_ANOMALY -> {
                // A null or blank payload skips parsing and hands null to the callbacks, which is
                // why the callback parameters are nullable; the payload is parsed once and the
                // same object is shared by all callbacks.
                val info = notify.notifyData?.takeIf { it.isNotBlank() }?.let {
                    JsonParser.fromJson(it, NotifyData.LoginAnomaly::class.java)
                }
                for (callback in mCallbacks.values) {
                    callback.onPlatformLoginAnomaly(info)
                }
                // Returning here keeps handled IDs from also reaching onOtherNotify below.
                return
            }
            NotifyID.PLATFORM_LOGIN -> {
                val info = notify.notifyData?.takeIf { it.isNotBlank() }?.let {
                    JsonParser.fromJson(it, NotifyData.PlatformLogin::class.java)
                }
                for (callback in mCallbacks.values) {
                    callback.onPlatformLogin(info)
                }
                return
            }
            NotifyID.PLATFORM_LOGOUT -> {
                val info = notify.notifyData?.takeIf { it.isNotBlank() }?.let {
                    JsonParser.fromJson(it, NotifyData.PlatformLogout::class.java)
                }
                for (callback in mCallbacks.values) {
                    callback.onPlatformLogout(info)
                }
                return
            }
        }
        // 其他类型的通知
        for (callback in mCallbacks.values) {
            callback.onOtherNotify(notify)
        }
    }

    fun removeCallback(observer: Any) {
        mCallbacks.remove(observer)
    }
}
