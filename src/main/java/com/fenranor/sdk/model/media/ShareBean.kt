/*
 * Nullable media-sharing fields, all defaulting to null, kept intact by @Keep through code
 * shrinking.
 */
package com.fenranor.sdk.model.media

import androidx.annotation.Keep

@Keep
data class ShareBean(
    var FPS: Int? = null,
    var bandwidth: Float? = null,
    var codec: String? = null,
    var mediaName: String? = null,
    var quality: String? = null,
    var remoteUUID: String? = null
)
