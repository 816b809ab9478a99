/*
 * Reasons a call was reported busy, each with a numeric code.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
enum class BusyReason(val value: Int) {
    REJECT(1), //拒绝
    IN_MEETING(2), //会议中
    TIMEOUT(3) //超时
}
