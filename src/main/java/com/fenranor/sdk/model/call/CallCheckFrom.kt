/*
 * Identity of the caller side in a call check result.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallCheckFrom(
    val id: String,
    val type: String,
    val name: String,
    val avatar: String
)
