/*
 * Call check result linking session, caller, target and context.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallCheckResult(
    val id: String,
    val sessionCode: String,
    val requestType: Int?,
    val autoAccept: Boolean?=false,
    val target: CallCheckTarget,
    val from: CallCheckFrom,
    val context: CallResponseContext
)
