/*
 * Holds the token reply that ApiService.accessPinCodeToke decodes. Every field is nullable, so a
 * key missing from the JSON stays null, and the Any? fields take whatever JSON value arrives.
 */
package com.evrebex.synevel.screensharesdk.common.bean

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
    /**
     * The snake-case names match the OAuth 2.0 token response keys, so the converter fills these
     * fields by name; expires_in is a count of seconds in that standard.
     */
    var access_token: String? = null
    var refresh_token: Any? = null
    var expires_in: Int? = null
    var token_type: String? = null

    override fun toString(): String {
        return "ClientToken(userId=$userId, deviceId=$deviceId, state=$state, code=$code, openId=$openId, deviceSerialNo=$deviceSerialNo, accountId=$accountId, appKey=$appKey, deviceType=$deviceType, loginContext=$loginContext, access_token=$access_token, refresh_token=$refresh_token, expires_in=$expires_in, token_type=$token_type)"
    }
}
