/*
 * Builds a meeting invitation text from a ShareInfo by joining localized string resources in a
 * fixed order. The opening line and the meeting number are always added, while time, address,
 * password and link are added only when non-empty.
 */
package com.fenranor.sdk.ui.dialog.share

import android.content.Context
import com.fenranor.sdk.R
import com.fenranor.sdk.utils.StringUtils

class ShareHelper {
    companion object {
        /**
         * The sections are joined with no separator added here, so any line breaks must come from
         * the string resources themselves.
         */
        fun getShareMessage(context: Context, info: ShareInfo): String {
            var message = context.getString(
                R.string.ml_info_text_start_schedule,
                info.nickname,
                info.organizerName
            )
            if (info.scheduleTime.isNotEmpty()) {
                message += context.getString(R.string.ml_info_text_meeting_time, info.scheduleTime)
            }
            if (info.address.isNotEmpty()) {
                message += context.getString(R.string.ml_info_text_meeting_address, info.address)
            }
            // The meeting number is appended even when empty and is first passed through
            // StringUtils.formatNumber.
            message += context.getString(
                R.string.ml_info_text_meeting_number,
                StringUtils.formatNumber(info.meetingNumber)
            )
            if (info.password.isNotEmpty()) {
                message += context.getString(R.string.ml_info_text_meeting_password, info.password)
            }
            if (info.inviteUrl.isNotEmpty()) {
                message += context.getString(R.string.ml_info_text_meeting_link, info.inviteUrl)
            }
            return message
        }
    }
}
