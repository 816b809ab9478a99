/*
 * Builds Retrofit service proxies for one base URL. Each create call builds a new OkHttpClient,
 * whose interceptor adds client and device headers plus a fresh trace id to every request. It then
 * logs the request without its Authorization header and forwards it. Response bodies are converted
 * with Gson, and calls can return RxJava2 types. BEARER and BASIC hold HTTP authorization scheme
 * prefixes.
 */
package com.fenranor.sdk.network

import android.os.Build
import app.util.LogHelper
import com.fenranor.sdk.utils.VersionUtil
import java.io.IOException
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class BaseApi(private val mBaseUrl: String) {
    fun <T> create(c: Class<T>): T {
        // Level NONE makes this interceptor log nothing, so the custom interceptor below produces
        // the only request log line.
        val logging = HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.NONE)
        val okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
            .addInterceptor(logging)
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    // A random UUID without dashes gives 32 hex characters. The same value is sent
                    // as both trace id and nonce, so the log line can be matched to the request.
                    val trace = UUID.randomUUID().toString().replace("-", "")
                    var newRequest = chain.request()
                    // header() replaces any existing value of the same name rather than adding a
                    // second one.
                    newRequest = newRequest.newBuilder()
                        .header("x-os-type", "android")
                        .header("x-platform-type", "mobile")
                        .header("x-device-type", "android")
                        .header("x-device-info", Build.MODEL)
                        .header("x-client-ver", VersionUtil.versionName)
                        .header("x-maxme-ver", VersionUtil.sdkVersion)
                        .header("x-apm-traceid", trace)
                        .header("x-nonce", trace)
                        .build()
                    // credentials are kept out of the log
                    val loggedHeaders = newRequest.headers.newBuilder().removeAll("Authorization").build()
                    // Runs after the headers are set, so the log shows what is actually sent.
                    LogHelper.info(TAG, "request ${newRequest.method} ${newRequest.url} traceid: $trace header:$loggedHeaders ")
                    return chain.proceed(newRequest)
                }
            }).build()
        // Retrofit throws IllegalArgumentException if mBaseUrl is not a valid HTTP URL or has a
        // path not ending in "/".
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(mBaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
        // Returns a dynamic proxy implementing interface c, whose calls go through the client
        // built above.
        return retrofit.create(c)
    }

    companion object {
        private const val TAG = "BaseApi"
        const val BEARER = "Bearer "
        const val BASIC = "Basic "
    }
}
