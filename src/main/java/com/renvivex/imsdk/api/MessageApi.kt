/*
 * Wraps the native IM layer for message traffic: it keeps a registry of incoming-message callbacks
 * keyed by an observer object, resolves a file base URL during init, and sends single text
 * messages. Every add or remove on the registry hands the same registry to IMObserver again, so
 * callers only deal with this class. Text sends run on the IO dispatcher and report a failed send
 * by throwing instead of returning a value.
 */
package com.renvivex.imsdk.api

import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.LifecycleOwner

import com.renvivex.imsdk.callback.stub.MessageCallbacks
import com.renvivex.imsdk.common.IMCallback
import com.renvivex.imsdk.common.Platform
import com.renvivex.imsdk.common.exception.IMException
import com.renvivex.imsdk.common.extend.runOnDestroy
import com.renvivex.imsdk.common.log.IMLog
import com.renvivex.imsdk.common.util.Utils
import com.renvivex.imsdk.service.IMObserver
import com.renvivex.imsdk.service.bean.IMMsg
import com.renvivex.library.mc.RenvivexMessageCenter
import com.renvivex.rtmq.im.jni.IMMessage
import com.renvivex.rtmq.im.jni.RtmqIM
import com.renvivex.rtmq.im.jni.SendMessageResponse

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessageApi {
    private val mIMObserver = IMObserver
    private val mMessageCallback = MessageCallbacks()
    private var mMCFileBaseUrl: String? = null

    fun addMessageCallback(observer: Any, callback: IMCallback<IMMessage>) {
        mMessageCallback.addMessageCallback(observer, callback)
        // Passes the registry again after each change so IMObserver holds the current set of
        // callbacks.
        mIMObserver.setMessageCallback(mMessageCallback)
    }

    fun init(context: Context) {
        val key = Utils.KEY_RENVIVEX_MC_FILE_BASE_URL
        val value = Utils.getMetaData(context, key)
        // Manifest meta-data is taken only while no URL is set yet, so a second init call keeps
        // the first value.
        if (mMCFileBaseUrl.isNullOrBlank() && value != null) {
            mMCFileBaseUrl = value.toString()
        }
        if (mMCFileBaseUrl.isNullOrBlank()) {
            IMLog.w("No $key meta-data in AndroidManifests.xml")
            mMCFileBaseUrl = "https://${RenvivexMessageCenter.getDomain()}"
        }
        IMLog.d("$key = $mMCFileBaseUrl")
    }

    fun observeMessage(lifecycleOwner: LifecycleOwner, callback: IMCallback<IMMessage>) {
        addMessageCallback(lifecycleOwner, callback)
        // Unregisters under the same owner key once the owner is destroyed, so the caller need not
        // call removeMessageCallback itself.
        lifecycleOwner.runOnDestroy {
            removeMessageCallback(lifecycleOwner)
        }
    }

    fun removeMessageCallback(observer: Any) {
        mMessageCallback.removeMessageCallback(observer)
        mIMObserver.setMessageCallback(mMessageCallback)
    }

    suspend fun sendSingleImageMessage(uid: String?, bitmap: Bitmap): SendMessageResponse? {
        return withContext(Dispatchers.IO) {
            // Not supported yet
            throw NotImplementedError()
        }
    }

    suspend fun sendSingleImageMessage(uid: String?, file: File): SendMessageResponse? {
        return withContext(Dispatchers.IO) {
            // Not supported yet
            throw NotImplementedError()
        }
    }

    suspend fun sendSingleTextMessage(
        uid: String,
        content: String,
        needReceipt: Boolean = true
    ): SendMessageResponse? {
        return withContext(Dispatchers.IO) {
            if (content == null) {
                return@withContext null
            }
            val msg = RtmqIM.BuildSingleMessage(
                RtmqIM.CreateTextContent(content),
                uid,
                Platform.ANDROID.ordinal,
                RenvivexMessageCenter.getAppId(),
            )
            // The native message takes the receipt flag as an integer: true becomes 1 and false
            // becomes 0.
            msg.needReceipt = if (needReceipt) 1 else 0
            msg.msgType = IMMsg.MsgType.TEXT
            val sendRet = RtmqIM.SendIMMessage(msg)
            IMLog.d("[IM][single-msg][s] $uid: $content [result] $sendRet")
            // A failed send throws IMException built from the response, so callers only receive
            // the response when the send succeeded.
            if (!sendRet.isSuccessful) {
                throw IMException(sendRet)
            }
            sendRet
        }
    }
}
