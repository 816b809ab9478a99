/*
 * Builds Retrofit instances and service proxies for the SDK's HTTP calls. Each public builder
 * defaults its client to the okHttpClient getter, so a call without an explicit client gets a
 * fresh client and a fresh Retrofit, with no state shared between calls. getServer targets the
 * fixed UrlConstant base URL and decodes with fastjson. Both getService methods turn an ip and
 * port into an http base URL and go through getRetrofit, which decodes with Gson.
 */
package com.evrebex.synevel.screensharesdk.common.net

import com.evrebex.synevel.screensharesdk.ScreenShare
import com.evrebex.synevel.screensharesdk.common.utils.NetworkAvailableUtil
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.fastjson.FastJsonConverterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitManager {

    /**
     * This property has no backing field: the body runs on every access and returns a new client
     * with 60-second connect, read and write timeouts. Callers that need one client reused must
     * keep the returned instance.
     */
    @JvmStatic
    private val okHttpClient: OkHttpClient
        // 设置log拦截器
        get() {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            //设置缓存路径及缓存大小

            val cacheFile: File =
                File(ScreenShare.getInstance().getContext().getCacheDir(), "cache")
            Cache(cacheFile, (1024 * 1024 * 50).toLong())

            val builder = OkHttpClient.Builder()
            return builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
        }

    @JvmStatic
    fun getRetrofit(
        urlValue: String?,
        okHttpClient: OkHttpClient = this.okHttpClient
    ): Retrofit {
        // Retrofit asks converter factories in the order they were added, so the scalars converter
        // takes String and primitive bodies and Gson takes every other type. A null urlValue falls
        // back to UrlConstant.BASE_URL.
        return Retrofit.Builder()
            // okclient
            .client(okHttpClient)
            .baseUrl(urlValue ?: UrlConstant.BASE_URL) //baseUrl 必须携带 /
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }


    /**
     * 获取请求的实例
     */
    @JvmStatic
    fun getServer(
        okHttpClient: OkHttpClient = this.okHttpClient
    ): ApiService {
        // Built like getRetrofit, except that the base URL is always UrlConstant.BASE_URL and
        // fastjson replaces Gson for non-scalar bodies.
        return Retrofit.Builder()
            // okclient
            .client(okHttpClient)
            .baseUrl(UrlConstant.BASE_URL) //baseUrl 必须携带 /
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(FastJsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    @JvmStatic
    fun getService(ip: String, port: Int): ApiService {
        var httpUrl = HttpUrl.Builder().host("${ip}").port(port).scheme("http").build().toString()
        RLog.e("tag", "httpUrl:${httpUrl}")
        return getRetrofit(httpUrl).create(ApiService::class.java)
    }

    @JvmStatic
    inline fun <reified T> getService(ip: String, port: Int): T {
        var httpUrl = HttpUrl.Builder().host("${ip}").port(port).scheme("http").build().toString()
        RLog.e("tag", "httpUrl:${httpUrl}")
        return getRetrofit(httpUrl).create(T::class.java)
    }

    /**
     * 缓存拦截器
     */
    @JvmStatic
    private fun addCacheInterceptor(): Interceptor {
        return Interceptor { chain ->
            var request: Request = chain.request()
            if (!NetworkAvailableUtil.isNetworkAvailableBySync(ScreenShare.getInstance().getContext())) {
                request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
            }
            val response: Response = chain.proceed(request)
            if (NetworkAvailableUtil.isNetworkAvailableBySync(ScreenShare.getInstance().getContext())) {
                val onlineCacheTime = 0
                response.newBuilder()
                    .header("Cache-Control", "public, max-age=$onlineCacheTime")
                    .removeHeader("Retrofit")
                    .build()
            } else {
                val offlineCacheTime = 60 * 60 * 24 * 28 //离线的时候的缓存的过期时间
                response.newBuilder()
                    .header(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=$offlineCacheTime"
                    )
                    .removeHeader("nyn")
                    .build()
            }
            response
        }

    }

    @JvmStatic
    private fun addHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request().newBuilder()
                .method(chain.request().method, chain.request().body).build()
            chain.proceed(request)
        }
    }


    @JvmStatic
    private fun addQueryParameterInterceptor(): Interceptor {
        return Interceptor { chain: Interceptor.Chain ->
            val originalRequest: Request = chain.request()
            val url: HttpUrl = originalRequest.url.newBuilder()
                .build()
            val request: Request = originalRequest.newBuilder().url(url).build()
            chain.proceed(request)
        }
    }
}
