package com.renvivex.imsdk.callback

import com.renvivex.imsdk.common.notify.NotifyData
import com.renvivex.rtmq.im.jni.IMNotify

/**
 *
 * 平台通知回调
 *
 */
interface NotifyCallback {

    /**
     * 平台登录回调
     */
    fun onPlatformLogin(info: NotifyData.PlatformLogin?)

    /**
     * 平台登出回调
     */
    fun onPlatformLogout(info: NotifyData.PlatformLogout?)

    /**
     * 平台登录异常回调
     */
    fun onPlatformLoginAnomaly(info: NotifyData.LoginAnomaly?) {
        // do nothing
    }

    /**
     * 其他通知回调
     */
    fun onOtherNotify(notify: IMNotify) {
        // do nothing
    }

}
