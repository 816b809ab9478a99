/*
 * Collects a network check's connectivity, timings and per-server rtt results.
 */
package com.fenranor.sdk.model.media

import androidx.annotation.Keep

@Keep
data class NetworkDetectionInfo(
        var netConnect: Boolean = false,
        var serverConnectTime: Int = -1,
        var dnsTime: Int = -1,
        var mediaServers: ArrayList<MediaServerConnect> = arrayListOf()
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var percent: Int = 0
}
