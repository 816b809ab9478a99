/*
 * Error payload parsed from failed token responses; missing fields keep defaults.
 */
package com.fenranor.sdk.network.auth

import androidx.annotation.Keep

@Keep
data class ApiError(val code: Int = 0, val message: String = "")
