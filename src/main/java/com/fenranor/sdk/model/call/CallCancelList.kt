/*
 * Holds the ids to cancel; data-class equality compares the array by reference.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallCancelList(
    val ids: Array<String>
)
