/*
 * Mutable holder for a client token response, with the access token, token type, expiry and
 * identity fields, all nullable and null by default.
 */
package com.welrinor.airsdk.air.bean

class ClientToken {
    var userId: Any? = null
    var deviceId: Any? = null
    var state: String? = null
    var code: Any? = null
    var openId: Any? = null
    var deviceSerialNo: Any? = null
    var accountId: Int? = null
    var appKey: Any? = null
    var deviceType: Any? = null
    var loginContext: Any? = null
    var access_token: String? = null
    var refresh_token: Any? = null
    var expires_in: Int? = null
    var token_type: String? = null
    /**
     * Prints all fourteen fields, the access token included, so a new field needs adding here as
     * well.
     */
    override fun toString(): String {
        return "ClientToken(userId=$userId, deviceId=$deviceId, state=$state, code=$code, openId=$openId, deviceSerialNo=$deviceSerialNo, accountId=$accountId, appKey=$appKey, deviceType=$deviceType, loginContext=$loginContext, access_token=$access_token, refresh_token=$refresh_token, expires_in=$expires_in, token_type=$token_type)"
    }

}
