/*
 * Retrofit declaration of the token exchange: a POST with a fixed grant_type query, versioned
 * Accept header, Authorization header and JSON BodyState.
 */
package com.fenranor.sdk.network.auth

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface IAuthApi {
    /**
     * @param jwtToken 需要同时在heder传入
     */
    @Headers("Accept: application/json;version=1")
    @POST("passport/api/token?grant_type=thirdparty")
    fun getClientToken(
        @Header("Authorization") jwtToken: String,
        @Body body: BodyState
    ): Observable<ClientToken>
}
