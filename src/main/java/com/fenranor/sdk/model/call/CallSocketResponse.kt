/*
 * Call event holding a session code, target, sender and integer response type; only its context
 * can be reassigned after construction.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallSocketResponse(
    val id: String,
    val sessionCode: String,
    val responseType: Int,
    val target: CallCheckTarget,
    val from: CallCheckFrom,
    var context: CallResponseContext
)
