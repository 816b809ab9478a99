/*
 * Reports success, or failure with an error code and message.
 */
package com.fenranor.sdk.api.callback

interface DismissOtherMeetingCallback {
    fun onSuccess()

    fun onError(code: Int, msg: String)
}
