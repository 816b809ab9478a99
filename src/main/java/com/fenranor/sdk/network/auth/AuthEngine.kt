/*
 * Exchanges a JWT for a client token and passes the outcome to an optional caller callback. The
 * request runs on the IO scheduler, and the result is delivered on the Android main thread through
 * either the success consumer or the error consumer.
 */
package com.fenranor.sdk.network.auth

import android.annotation.SuppressLint
import com.fenranor.sdk.network.BaseApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuthEngine : IAuthEngine {
    @SuppressLint("CheckResult")
    override fun getClientToken(
        url: String,
        jwtToken: String,
        callback: ((RequestResult<ClientToken>) -> Unit)?
    ) {
        val body = BodyState(jwtToken)
        BaseApi(url).create(IAuthApi::class.java)
            .getClientToken("Bearer $jwtToken", body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClientTokenConsumer(callback), ClientTokenErrorConsumer(callback))
    }

    companion object {
        private const val TAG = "AuthEngine"
    }
}
