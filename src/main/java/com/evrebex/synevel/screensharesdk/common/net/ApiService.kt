/*
 * Declares the SDK's Retrofit endpoints. Observable methods run through the RxJava2 call adapter,
 * while suspend methods return the decoded body directly and must be called from a coroutine.
 * Paths that begin with a slash replace the path of the base URL, while ip/rest is appended to it.
 */
package com.evrebex.synevel.screensharesdk.common.net

import com.evrebex.synevel.screensharesdk.common.bean.ClientToken
import com.evrebex.synevel.screensharesdk.common.bean.LinkCodeInfo
import com.evrebex.synevel.screensharesdk.common.bean.LocationData
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * Posts a form to the absolute url, with grant_type defaulting to client_credentials, the
     * OAuth 2.0 grant for client-level tokens.
     */
    @FormUrlEncoded
    @POST
    suspend fun accessPinCodeToke(
        @Url url: String,
        @Header("Authorization") auth: String,
        @Field("grant_type") grant: String = "client_credentials"
    ): ClientToken

    @POST("/bluetooth/connect")
    @Headers("Content-Type: application/json")
    fun notifyBluetoothConnect(
        @Body requestBody: RequestBody
    ): Observable<ResponseData<String>>

    @POST("/buz/strategy/ip")
    fun getReportUrl(@Body requestBody: RequestBody): Observable<ResponseData<String>>

    @POST("/video/youtube")
    fun sendYouTubeUrl(@Body requestBody: RequestBody): Observable<ResponseData<String>>

    @GET("/api/user/linkCode/info")
    fun getLinkCodeInfo(
        @Query("linkCode") linkCode: String,
    ): Observable<ResponseData<LinkCodeInfo>>

    /**
     * Unlike the other endpoints, this reply decodes straight into LocationData, without the
     * ResponseData envelope.
     */
    @GET("ip/rest")
    fun getLocationCode(): Observable<LocationData>


    /**
     * This overload takes an absolute url, and a null auth leaves the Authorization header out.
     * The body comes back as a raw String inside ResponseData instead of a LinkCodeInfo.
     */
    @GET
    suspend fun getLinkCodeInfo(
        @Url url: String,
        @Header("Authorization") auth: String?,
        @Query("linkCode") linkCode: String
    ): ResponseData<String>

}
