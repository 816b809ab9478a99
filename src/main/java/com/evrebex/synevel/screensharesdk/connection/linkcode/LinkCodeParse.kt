package com.evrebex.synevel.screensharesdk.connection.linkcode

import android.util.Base64
import com.evrebex.synevel.screensharesdk.common.bean.LinkCodeInfo
import com.evrebex.synevel.screensharesdk.common.net.ApiService
import com.evrebex.synevel.screensharesdk.common.utils.GsonUtil
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Looks a link code up on the link-code service (hosts from LinkCodeEnv): with checkToken, first
 * a client-credentials token from clientTokenHost (Basic linkId:linkSecurity), then
 * GET linkCodeHost + "linkCode/info?linkCode=…", whose data is the LinkCodeInfo JSON. The result
 * comes on a worker thread; cancel() drops a lookup in flight.
 */
object LinkCodeParse {
    private const val TAG = "LinkCodeParse"
    private var env: LinkCodeEnv? = null
    private var job: Job? = null

    @JvmStatic
    fun config(env: LinkCodeEnv?) {
        this.env = env
    }

    @JvmStatic
    fun parse(linkCode: String, result: LinkCodeParseResult) {
        val env = env
        val linkCodeHost = env?.linkCodeHost
        if (linkCodeHost == null) {
            result.onResult(false, LinkCodeInfo(), "link code service is not configured")
            return
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            val lookup = runCatching {
                val client = OkHttpClient.Builder().apply {
                    if (env.openHttpLog) {
                        addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    }
                }.build()
                val api = Retrofit.Builder().client(client).baseUrl(linkCodeHost)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(ApiService::class.java)
                val auth = if (env.checkToken) {
                    val key = Base64.encodeToString("${env.linkId}:${env.linkSecurity}".toByteArray(), Base64.NO_WRAP)
                    "Bearer " + api.accessPinCodeToke("${env.clientTokenHost}passport/api/token", "Basic $key").access_token
                } else null
                api.getLinkCodeInfo("${linkCodeHost}linkCode/info", auth, linkCode)
            }
            val response = lookup.getOrNull()
            val info = response?.data?.let { runCatching { GsonUtil.GsonToBean(it, LinkCodeInfo::class.java) }.getOrNull() }
            RLog.i(TAG, "parse $linkCode: $response ${lookup.exceptionOrNull() ?: ""}")
            ensureActive()
            if (info != null) {
                result.onResult(true, info, "")
            } else {
                result.onResult(false, LinkCodeInfo(), response?.message ?: lookup.exceptionOrNull()?.toString() ?: "no link code info")
            }
        }
    }

    @JvmStatic
    fun cancel() {
        job?.cancel()
        job = null
    }
}
