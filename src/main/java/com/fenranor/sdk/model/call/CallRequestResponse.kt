/*
 * Immutable payload pairing a room code, type and sender id with an array of per-recipient call
 * results.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallRequestResponse(
    val roomCode: String,
    val type: String,
    val fromId: String,
    val callResults: Array<CallResult>
)
