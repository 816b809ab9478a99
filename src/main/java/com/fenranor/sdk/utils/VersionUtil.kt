/*
 * Reports the engine's SDK version and a short name cut from a fixed version literal.
 */
package com.fenranor.sdk.utils

import com.fenranor.maxme.MaxApiEngine

object VersionUtil {

    val sdkVersion: String
        get() = MaxApiEngine.getVersion().sdkVersion

    val versionName: String get() {
        val list = "2.40.6.758b5b94".split(".")
        // Fewer than three parts returns an empty string.
        return if (list.size > 2) list[0] + "." + list[1] + "." + list[2] else ""
    }
}
