package com.welrinor.nfclib.bean

/**
 * The receiver's hotspot and network info that a tag carries, encrypted, as JSON.
 */
data class NfcBean(
    var apIp: String = "",
    var netIp: String = "",
    var hideIp: String = "",
    var ssid: String = "",
    var password: String = "",
    var hideSsid: String = "",
    var hidePassword: String = "",
    var port: Int = 0
)
