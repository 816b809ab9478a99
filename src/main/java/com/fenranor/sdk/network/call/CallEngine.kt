/*
 * Sends call invitations, cancellations and answers to invites to a REST service, and reports each
 * outcome through an optional callback. init must run first, because it stores the access token
 * and builds the ICallApi proxy from the given base URL, and every later request reads both. Each
 * request method builds a Bearer Authorization header, runs the network call on the RxJava io
 * scheduler and delivers the result on the Android main thread. A failure becomes a null result or
 * false, so callers never see the error itself.
 */
package com.fenranor.sdk.network.call

import android.annotation.SuppressLint
import app.util.LogHelper
import com.fenranor.sdk.model.call.CallCancelList
import com.fenranor.sdk.model.call.CallCancelResults
import com.fenranor.sdk.model.call.CallRequest
import com.fenranor.sdk.model.call.CallRequestResponse
import com.fenranor.sdk.model.call.CallResponseBody
import com.fenranor.sdk.network.BaseApi
import io.reactivex.android.schedulers.AndroidSchedulers

class CallEngine: ICallEngine {
    /**
     * Set only by init, so calling any request method before init throws
     * UninitializedPropertyAccessException when this field is read.
     */
    private lateinit var mCallApi: ICallApi
    private var mAccessToken: String = ""

    @SuppressLint("CheckResult")
    override fun callRequest(callRequest: CallRequest, callback: ((CallRequestResponse?) -> Unit)?) {
        LogHelper.info(TAG, "callRequest: $callRequest ")
        // The header string is built from the token at call time, so a later init does not change
        // requests already subscribed.
        mCallApi.callRequest("Bearer $mAccessToken", callRequest)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({resp ->
                callback?.invoke(resp)
                LogHelper.info(TAG, "callRequest result = $resp")
            },
                {err ->
                    callback?.invoke(null)
                    LogHelper.error(TAG, "callRequest error $err")
                })
    }

    @SuppressLint("CheckResult")
    override fun cancelCallRequest(cancel: CallCancelList, callback: ((CallCancelResults?) -> Unit)?) {
        LogHelper.info(TAG, "cancelCallRequest: $cancel ")
        mCallApi.cancelCallRequest("Bearer $mAccessToken", cancel)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                callback?.invoke(result)
                LogHelper.info(TAG, "cancelCallRequest result = $result")
            },
                {err ->
                    callback?.invoke(null)
                    LogHelper.error(TAG, "cancelCallRequest error $err")
                })
    }

    /**
     * Can be called again to switch URL or token; each call builds a fresh proxy that replaces the
     * old one for later requests.
     */
    override fun init(callUrl: String, accessToken: String, userId: String) {
        LogHelper.info(TAG, "callUrl: $callUrl")
        mAccessToken = accessToken
        mCallApi = BaseApi(callUrl).create(ICallApi::class.java)
    }

    @SuppressLint("CheckResult")
    override fun responseCall(callId: String, resp: Int, callback: ((Boolean) -> Unit)?) {
        val callRespBody = CallResponseBody(resp)
        mCallApi.callResponse("Bearer $mAccessToken", callId, callRespBody)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                LogHelper.info(TAG, "responseCall success ")
                callback?.invoke(true)
            }, { err ->
                LogHelper.error(TAG, "responseCall error $err")
                callback?.invoke(false)
        })
    }

    override fun deInitEngine() {

    }

    companion object {
        private const val TAG = "CallEngine"
    }
}
