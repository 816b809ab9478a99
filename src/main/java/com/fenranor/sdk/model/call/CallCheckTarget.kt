/*
 * Identifies the target of a call check by id and type.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallCheckTarget(
    val id: String,
    val type: String
)
