/*
 * Keeps the SDK credentials and base URL in mutable fields and rebuilds every endpoint URL and the
 * auth header on each read, so reassigning them takes effect at the next access.
 */
package com.welrinor.airsdk

import android.util.Base64

object Constants {
    var SDK_APPKEY = "YOUR_SDK_APPKEY"
    var SDK_SECURITY = "YOUR_SDK_SECURITY"
    /**
     * Must end with a slash, since each endpoint appends its path directly.
     */
    var SDK_BASE_URL = "https://apis.screenshare.example/"

    val jwtUrl: String
        get() = "${SDK_BASE_URL}passport/api/v1/authorization/third-party/implicit"

    val accessUrl: String
        get() = "${SDK_BASE_URL}passport/api/token?grant_type=client_credentials"

    // Basic auth header built from the app key and security
    val sdkClientKey: String
        get() = "$SDK_APPKEY:$SDK_SECURITY"
            .toByteArray().let { "Basic " + Base64.encodeToString(it, Base64.NO_WRAP) }
            .replace("\n", "")

    val metric: String
        get() = "${SDK_BASE_URL}metrics"

    val account: String
        get() = "${SDK_BASE_URL}passport"

    val conf: String
        get() = "${SDK_BASE_URL}rsc"
}
