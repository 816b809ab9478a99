/*
 * Outcome of cancelling one id; reason may be null.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallCancelResult(
    val id: String,
    val isSuccess: Boolean,
    val reason: String?
)
