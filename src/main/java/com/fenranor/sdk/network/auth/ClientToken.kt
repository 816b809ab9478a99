/*
 * Token response; property names must match the server's JSON keys.
 */
package com.fenranor.sdk.network.auth

import androidx.annotation.Keep

@Keep
data class ClientToken(val access_token: String,
                       val userId: String)
