/*
 * Outcome for one recipient: an id, its target id, and whether that target is busy.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallResult(
    val id: String,
    val toId: String,
    val isBusy: Boolean
)
