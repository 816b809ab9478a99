/*
 * Carries a result code, optional room info, a message defaulting to empty, and optional string
 * extras.
 */
package com.fenranor.sdk.engine

import androidx.annotation.Keep
import com.fenranor.maxme.model.MaxRoomInfo
import java.util.HashMap

@Keep
data class MaxMEResult(
    val code: Int,
    val data: MaxRoomInfo?,
    val message: String = "",
    val extra: HashMap<String, String>?
)
