/*
 * Declares two token requests as POSTs. The caller passes the full URL and the Authorization
 * header value on each call, the body is serialized by the FastJson converter, and each method
 * returns an unexecuted Call.
 */
package com.welrinor.airsdk.air.net

import com.welrinor.airsdk.air.bean.ClientToken
import com.welrinor.airsdk.air.bean.JwtToken
import com.welrinor.airsdk.air.bean.JwtUser
import com.welrinor.airsdk.air.bean.TokenState

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface HttpServerApi {

    @POST()
    fun accessSdkToken(
        @Url url: String, @Header("Authorization") authorization: String,
        @Body tokenState: TokenState
    ): Call<ClientToken>

    @POST()
    fun jwtAccess(
        @Url url: String, @Header("Authorization") authorization: String,
        @Body jwtUser: JwtUser
    ): Call<JwtToken>
}
