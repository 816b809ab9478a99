/*
 * Holds a receiver's network details: access-point and network addresses, port, SSIDs, passwords
 * and AP state.
 */
package com.synevel.cowork.screenshare

data class NetBean(
    val apIp:String?,
    val netIp:String?,
    val port:Int = 0,
    val ssid:String?,
    val password:String?,
    val hideSsid:String?,
    val hidePassword:String?,
    val hideIp:String?,
    val isApEnable:Boolean = false,
    val netSsid:String?,
    val netPassword:String?
)
