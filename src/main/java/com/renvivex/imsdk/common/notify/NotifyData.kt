/*
 * Payload types for IM notifications, each extending JsonBean so it can travel as JSON. IMObserver
 * parses LoginAnomaly from notification data and serializes LogInfo into JNI_LOG notifications.
 * The outer class has a private constructor and serves only as a namespace.
 */
package com.renvivex.imsdk.common.notify

import com.renvivex.imsdk.common.Platform
import com.renvivex.library.mc.common.json.JsonBean

class NotifyData private constructor() {

    class LogInfo(val severity: Int, val content: String) : JsonBean()

    /**
     * The platform arrives as a raw Int and stays private. getPlatformType converts it through
     * Platform.valueOf on each call.
     */
    data class LoginAnomaly(
            private val platform: Int,
            val reason: String?
    ) : JsonBean() {
        fun getPlatformType(): Platform {
            return Platform.valueOf(platform)
        }
    }

    data class PlatformLogin(
            val appid: String?,
            private val platform: Int,
            val uid: String?,
            val protocol: String?,
            val extras: Any?
    ) : JsonBean() {
        fun getPlatformType(): Platform {
            return Platform.valueOf(platform)
        }
    }

    data class PlatformLogout(
            val appid: String?,
            val code: Int,
            private val platform: Int,
            val reason: String?,
            val uid: String?
    ) : JsonBean() {
        fun getPlatformType(): Platform {
            return Platform.valueOf(platform)
        }
    }
}
