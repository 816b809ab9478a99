/*
 * Receives parsed call-socket events: a new incoming call, a cancellation, or a call response.
 */
package com.fenranor.sdk.socket

import com.fenranor.sdk.model.call.CallCheckResult
import com.fenranor.sdk.model.call.CallSocketResponse

interface CallSocketCallback{
    fun receiverCall(call: CallCheckResult)

    fun cancelCall()

    fun callResponse(response: CallSocketResponse)
}
