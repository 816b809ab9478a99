/*
 * Optional cancellation details; both fields are nullable, so readers must handle either being
 * absent.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallResponseContext(
    /**
     * 呼叫取消的原因
     */
    val reason: Int?,
    /**
     * 呼叫取消的提示語
     */
    val extra: String?
)
