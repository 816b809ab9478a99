package com.welrinor.airsdk.air.bean

/**
 * Reply of the implicit third-party authorization; the field keeps the JSON key's name.
 */
class JwtToken {
    var access_token: String? = null

    override fun toString(): String {
        return "JwtToken(access_token=$access_token)"
    }
}
