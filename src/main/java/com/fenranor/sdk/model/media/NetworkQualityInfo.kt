/*
 * Groups nullable AV, Network and Share lists with a signal value that defaults to 3.
 */
package com.fenranor.sdk.model.media

import androidx.annotation.Keep

@Keep
data class NetworkQualityInfo(
        var AV: ArrayList<AVBean>? = null,
        var Network: ArrayList<NetworkBean>? = null,
        var Share: ArrayList<ShareBean>? = null,
        var signal: Int = 3
)
