/*
 * Mutable holder for host, app key and security, all null by default.
 */
package com.welrinor.airsdk.air.bean

class SdkEnv {
    var sdkHost: String? = null
    var appKey: String? = null
    var security: String? = null
    override fun toString(): String {
        return "SdkEnv(sdkHost=$sdkHost, appKey=$appKey, security=$security)"
    }
}
