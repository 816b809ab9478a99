/*
 * Defines the call-signalling operations the SDK exposes, with optional callbacks that CallEngine
 * runs on the main thread. In CallEngine, init must come before any request.
 */
package com.fenranor.sdk.network.call

import com.fenranor.sdk.model.call.CallCancelList
import com.fenranor.sdk.model.call.CallCancelResults
import com.fenranor.sdk.model.call.CallRequest
import com.fenranor.sdk.model.call.CallRequestResponse

interface ICallEngine {
    fun callRequest(callRequest: CallRequest, callback: ((CallRequestResponse?) -> Unit)?)
    fun cancelCallRequest(cancel: CallCancelList, callback: ((CallCancelResults?) -> Unit)?)
    fun init(callUrl: String, accessToken: String, userId: String)
    fun responseCall(callId: String, resp: Int, callback: ((Boolean) -> Unit)?)
    fun deInitEngine()
}
