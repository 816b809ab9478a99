/*
 * Builds the Retrofit service for the SDK's HTTP calls on top of one shared OkHttp client. Each
 * read of server creates a new Retrofit and service proxy. OkHttpHolder builds BUILDER once, when
 * it is first touched, using timeOut as the connect timeout in seconds.
 */
package com.welrinor.airsdk.air.net

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.fastjson.FastJsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import com.welrinor.airsdk.BuildConfig

object HttpHolder {
    /**
     * Scalars comes first, so String and primitive bodies stay plain text, and other types fall
     * through to the FastJson converter.
     */
    val server: HttpServerApi
        get() = Retrofit.Builder()
            .baseUrl("https://api.example/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(FastJsonConverterFactory.create())
            .client(OkHttpHolder.BUILDER)
            .build()
            .create(HttpServerApi::class.java)


    object OkHttpHolder {
        // This is read only while BUILDER is first built, so changing it later leaves the client
        // unchanged.
        var timeOut: Long = 10
        var loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY)

        // Debug and release builds use the same client; the logging interceptor is not attached.
        var BUILDER: OkHttpClient = if (BuildConfig.DEBUG) {
            OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .build()
        } else {
            OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .build()
        }
    }
}
