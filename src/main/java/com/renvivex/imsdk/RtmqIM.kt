/*
 * Exposes one process-wide entry point for the IM SDK, wrapping the native RtmqIM bindings. init
 * registers the shared IMObserver and initialises the native IM, the message API and the message
 * center. Login and notify listeners live in two aggregate callback objects, which are handed to
 * IMObserver whenever they change. login records the uid, and the extra-info and platform queries
 * read it, throwing IMException if login was never called. Those queries then turn native
 * responses into Kotlin collections.
 */
package com.renvivex.imsdk

import android.annotation.SuppressLint
import android.content.Context
import com.renvivex.imsdk.api.CommandApi
import com.renvivex.imsdk.api.MessageApi
import com.renvivex.imsdk.api.RoomApi
import com.renvivex.imsdk.callback.NotifyCallback
import com.renvivex.imsdk.callback.stub.LoginCallbacks
import com.renvivex.imsdk.callback.stub.NotifyCallbacks
import com.renvivex.imsdk.common.IMCallback
import com.renvivex.imsdk.common.Platform
import com.renvivex.imsdk.common.auth.AuthBean
import com.renvivex.imsdk.common.bean.PlatformInfo
import com.renvivex.imsdk.common.exception.IMException
import com.renvivex.imsdk.common.extend.toJson
import com.renvivex.imsdk.common.log.IMLog
import com.renvivex.imsdk.service.IMObserver
import com.renvivex.library.mc.RenvivexMessageCenter
import com.renvivex.library.mc.common.json.JsonParser
import com.renvivex.rtmq.im.jni.JsonRsp
import com.renvivex.rtmq.im.jni.LoginPlatformResponse
import com.renvivex.rtmq.im.jni.LoginState
import com.renvivex.rtmq.im.jni.PlatformInfos
import com.renvivex.rtmq.im.jni.RtmqIM as Jni

@SuppressLint("StaticFieldLeak")
object RtmqIM {

    private var mContext: Context? = null

    private val mLoginCallback = LoginCallbacks()
    private val mNotifyCallback = NotifyCallbacks()

    private val mIMObserver = IMObserver

    /**
     * Set by each login before the native login runs, and not cleared by logout. The query methods
     * use it as the user to look up.
     */
    private var mCurrentUid: String? = null

    val commandApi = CommandApi()
    val messageApi = MessageApi()
    val roomApi = RoomApi()

    @JvmStatic
    fun i() = this

    fun init(context: Context) {
        init(context, null)
    }

    fun init(
        context: Context,
        args: Map<String, String>?
    ) {
        // Only the application context is passed on and stored, so the Activity or Service handed
        // in is not kept here.
        val appCtx = context.applicationContext
        IMLog.build().setDebug(false).setShowThread(true).init()

        // The observer is registered with the native layer before initIM. The callback aggregates
        // it forwards to are attached later by the add and remove methods.
        Jni.setIMObserver(mIMObserver)
        Jni.initIM(appCtx)

        messageApi.init(appCtx)
        RenvivexMessageCenter.init(appCtx)
        RenvivexMessageCenter.connect(appCtx, args)

        mContext = appCtx
    }

    /**
     * 设置是否开启debug
     */
    fun setDebug(debug: Boolean) {
        IMLog.setDebug(debug)
    }

    /**
     * 添加登录事件回调
     */
    fun addLoginCallback(observer: Any, callback: IMCallback<LoginState>) {
        mLoginCallback.addCallback(observer, callback)
        // The same aggregate instance is passed again after every change, so IMObserver receives
        // it as soon as the first callback is added.
        mIMObserver.setLoginCallback(mLoginCallback)
    }

    /**
     * 移除登录事件回调
     */
    fun removeLoginCallback(observer: Any) {
        mLoginCallback.removeCallback(observer)
        mIMObserver.setLoginCallback(mLoginCallback)
    }

    /**
     * 添加普通IM事件回调
     */
    fun addNotifyCallback(observer: Any, callback: NotifyCallback) {
        mNotifyCallback.addCallback(observer, callback)
        mIMObserver.setNotifyCallback(mNotifyCallback)
    }

    /**
     * 移除普通IM事件回调
     */
    fun removeNotifyCallback(observer: Any) {
        mNotifyCallback.removeCallback(observer)
        mIMObserver.setNotifyCallback(mNotifyCallback)
    }

    fun login(uid: String, token: String) {
        login(uid, token, null, null)
    }

    fun login(uid: String, token: String, appCode: String?, extra: Any?) {
        // Wraps the credentials as AuthBean JSON and sends an empty password, so the token travels
        // in the data argument of the three-argument login.
        login(uid, "", AuthBean(uid, token, appCode, extra).toJson())
    }

    /**
     * 登录sdk
     *
     * @param uid  用户id
     * @param password 用户密码
     * @param data 登录校验信息
     */
    fun login(uid: String, password: String, data: String?) {
        val authStr = data ?: ""
        IMLog.d("--- login --- uid: $uid")
        mCurrentUid = uid
        Jni.Login(uid, password, authStr)
    }

    /**
     * 注销sdk
     */
    fun logout() {
        IMLog.d("--- logout ---")
        Jni.Logout()
    }

    /**
     * sdk是否已登录
     */
    fun isLogin(): Boolean {
        return Jni.GetIsBind()
    }

    fun getAllUserExtraInfo(): Map<Int, List<PlatformInfo>>? {
        val uid = mCurrentUid ?: throw IMException("Login first")
        // A throw from the native call is logged and swallowed, leaving jsonRsp null, so the
        // method returns null. A non-zero code instead throws an IMException carrying the
        // response.
        var jsonRsp: JsonRsp? = null
        try {
            jsonRsp = Jni.GetUserExtraInfo(uid, Platform.UNKNOWN.value())
        } catch (error: Throwable) {
            IMLog.e(error)
        }
        if (jsonRsp != null) {
            if (jsonRsp.code != 0) {
                throw IMException(
                    jsonRsp
                )
            }
            val data = jsonRsp.jsonData
            val platformInfos =
                if (data.isNullOrBlank()) null else JsonParser.fromJson(
                    data, PlatformInfos::class.java
                )
            // String keys become Ints, so {"1": [a, b]} gives {1: [parsed a, parsed b]}. A
            // non-numeric key makes toInt throw NumberFormatException, and entries for which
            // PlatformInfo.parse returns null are dropped.
            return platformInfos?.infos?.mapKeys {
                it.key.toInt()
            }?.mapValues {
                it.value.mapNotNull { inner ->
                    PlatformInfo.parse(inner)
                }
            }
        }
        return null
    }

    /**
     * 获取多端信息
     */
    fun getUserExtraInfo(platform: Int): MutableList<PlatformInfo>? {
        val uid = mCurrentUid ?: throw IMException("Login first")
        var jsonRsp: JsonRsp? = null
        try {
            jsonRsp = Jni.GetUserExtraInfo(uid, platform)
        } catch (error: Throwable) {
            IMLog.e(error)
        }
        if (jsonRsp != null) {
            if (jsonRsp.code != 0) {
                throw IMException(
                    jsonRsp
                )
            }
            val data = jsonRsp.jsonData
            val platformInfos =
                if (data.isNullOrBlank()) null else JsonParser.fromJson(
                    data, PlatformInfos::class.java
                )
            // Only the list under the platform number as a string is read, so platform 2 reads
            // infos["2"]. A missing key or blank jsonData gives null, not an empty list.
            return platformInfos?.infos?.get(platform.toString())
                ?.mapNotNull {
                    PlatformInfo.parse(it)
                }?.toMutableList()
        }
        return null
    }

    /**
     * 获取多端信息
     */
    fun getUserExtraInfo(platform: Platform): MutableList<PlatformInfo>? {
        return getUserExtraInfo(platform.value())
    }

    fun getUserExtraInfo(): Map<Platform, List<PlatformInfo>>? {
        val uid = mCurrentUid ?: throw IMException("Login first")
        var jsonRsp: JsonRsp? = null
        try {
            jsonRsp = Jni.GetUserExtraInfo(uid, Platform.UNKNOWN.value())
        } catch (error: Throwable) {
            IMLog.e(error)
        }
        if (jsonRsp != null) {
            if (jsonRsp.code != 0) {
                throw IMException(
                    jsonRsp
                )
            }
            val data = jsonRsp.jsonData
            val platformInfos =
                if (data.isNullOrBlank()) null else JsonParser.fromJson(
                    data, PlatformInfos::class.java
                )
            return platformInfos?.infos?.mapKeys {
                // Keys go through toInt and then Platform.valueOf, so "2" maps to the result of
                // Platform.valueOf(2). Otherwise the method matches getAllUserExtraInfo.
                Platform.valueOf(it.key.toInt())
            }?.mapValues {
                it.value.mapNotNull { inner ->
                    PlatformInfo.parse(inner)
                }
            }
        }
        return null
    }

    /**
     * 获取已登录的平台列表
     */
    fun getLoginPlatforms(): MutableList<Int> {
        val uid = mCurrentUid ?: throw IMException("Login first")
        var rsp: LoginPlatformResponse? = null
        try {
            rsp = Jni.GetLoginPlatform(uid)
        } catch (error: Throwable) {
            IMLog.e(error)
        }
        // Unlike the extra-info queries, a null response here, including one left by a swallowed
        // native exception, throws rather than returning null.
        if (rsp == null) {
            throw IMException("Service not bind!")
        }
        if (rsp.code != 0) {
            throw IMException(rsp)
        }
        return rsp.platforms
    }
}
