/*
 * JSON request body: the JWT as authCode plus fixed grant defaults.
 */
package com.fenranor.sdk.network.auth

import androidx.annotation.Keep

@Keep
data class BodyState(
    val authCode: String,
    val state: String = "thirdparty",
    val authType: String = "jwt",
    val scope: String = "basic"
)
