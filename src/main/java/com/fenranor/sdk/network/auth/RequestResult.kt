/*
 * Callback payload; failures carry null data plus error code and message.
 */
package com.fenranor.sdk.network.auth

import androidx.annotation.Keep

@Keep
data class RequestResult<T>(val data: T? = null, val code: Int = 0, val message: String = "success")
