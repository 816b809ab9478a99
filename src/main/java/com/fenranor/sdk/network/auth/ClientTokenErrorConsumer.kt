/*
 * Turns a failed token request into a RequestResult with null data and hands it to the callback.
 * HTTP errors that carry a body are parsed as ApiError. Other failures get code -1 and either a
 * fixed message or one describing the unknown host.
 */
package com.fenranor.sdk.network.auth

import app.util.LogHelper
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import java.net.UnknownHostException
import retrofit2.HttpException

internal class ClientTokenErrorConsumer(val callback: ((RequestResult<ClientToken>) -> Unit)?) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e is HttpException) {
            // The error body can be read only once; a null or blank body yields code -1.
            val errorJson = e.response()?.errorBody()?.string()
            if (errorJson.isNullOrBlank()) {
                callback?.invoke(RequestResult(null, -1, "error is HttpException"))
            } else {
                LogHelper.debug("AuthEngine", "getClientToken errorJson $errorJson")
                try {
                    // A body that is not valid JSON throws here, so the catch falls back to the
                    // HTTP status code and reason phrase.
                    val error = Gson().fromJson(errorJson, ApiError::class.java)
                    callback?.invoke(RequestResult(null, error.code, error.message))
                } catch (ex: Exception) {
                    callback?.invoke(RequestResult(null, e.code(), e.message()))
                }
            }
        } else if (e is UnknownHostException) {
            val message = "UnknownHostException, ${e.message}"
            LogHelper.warn("AuthEngine", message)
            callback?.invoke(RequestResult(null, -1, message))
        } else {
            val message = "error not is HttpException or UnknownHostException"
            LogHelper.warn("AuthEngine", message)
            callback?.invoke(RequestResult(null, -1, message))
        }
    }
}
