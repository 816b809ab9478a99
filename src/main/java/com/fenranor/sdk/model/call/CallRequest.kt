/*
 * Invitation for a room call to listed members.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
data class CallRequest(
    val roomCode: String,
    val type: String,
    val content: String,
    val fromName: String,
    val fromHeadImage: String,
    val toInfos: Array<CallMemberInfo>,
    val inviteType: Int
)
