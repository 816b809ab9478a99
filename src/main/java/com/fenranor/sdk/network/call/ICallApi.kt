/*
 * Declares the Retrofit endpoints for session invites, which CallEngine turns into a working proxy
 * through BaseApi. Every method sends the same versioned Accept header and takes the whole
 * Authorization value from the caller, so the caller must add the Bearer prefix itself.
 */
package com.fenranor.sdk.network.call

import com.fenranor.sdk.model.call.CallCancelList
import com.fenranor.sdk.model.call.CallCancelResults
import com.fenranor.sdk.model.call.CallRequest
import com.fenranor.sdk.model.call.CallRequestResponse
import com.fenranor.sdk.model.call.CallResponseBody
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface ICallApi {
    @Headers("Accept: application/json;version=1")
    @POST("rsc/api/user/sessions/invites")
    fun callRequest(@Header("Authorization") token: String, @Body callRequest: CallRequest): Observable<CallRequestResponse>

    /**
     * Returns Completable because only the success or failure of the update is used; any response
     * body is not parsed.
     */
    @Headers("Accept: application/json;version=1")
    @PATCH("rsc/api/user/sessions/invites/{id}")
    fun callResponse(@Header("Authorization") token: String, @Path("id") callId: String, @Body resp: CallResponseBody): Completable

    @Headers("Accept: application/json;version=1")
    @POST("rsc/api/user/sessions/invites/actions/cancel")
    fun cancelCallRequest(@Header("Authorization") token: String, @Body cancel: CallCancelList): Observable<CallCancelResults>
}
