/*
 * Groups per-id cancel outcomes; equality compares the array reference, not contents.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallCancelResults(
    val cancelResults: Array<CallCancelResult>
)
