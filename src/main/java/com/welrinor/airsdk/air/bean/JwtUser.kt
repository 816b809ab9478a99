/*
 * User id, optional avatar and nickname; only accid can be reassigned.
 */
package com.welrinor.airsdk.air.bean

data class JwtUser(
    var accid: String,
    val avatar: String?,
    val nickname: String
)
