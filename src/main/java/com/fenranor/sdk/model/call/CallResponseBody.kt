/*
 * Holds a single integer response code for a call.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallResponseBody(
    val resp: Int
)
