/*
 * One call invitee; avatar may be omitted when constructing it.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallMemberInfo(
    val toId: String,
    val toName: String,
    val avatar: String = ""
)
