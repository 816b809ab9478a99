/*
 * Pairs a media server address with its rtt, defaulting to empty and zero.
 */
package com.fenranor.sdk.model.media

import androidx.annotation.Keep

@Keep
data class MediaServerConnect(
        var address: String = "",
        var rtt: Float = 0f
)
