/*
 * Wraps a native InnerPlatformInfo as a JsonBean, copying accid and serializing extras to a JSON
 * string, which stays null when extras is null.
 */
package com.renvivex.imsdk.common.bean

import com.renvivex.imsdk.common.extend.toJson
import com.renvivex.library.mc.common.json.JsonBean
import com.renvivex.rtmq.im.jni.PlatformInfos

class PlatformInfo private constructor(info: PlatformInfos.InnerPlatformInfo) : JsonBean() {

    val accid: Long = info.accid

    val extras: String?

    init {
        extras = info.extras?.toJson()
    }

    companion object {

        /**
         * Sole way to build one, since the constructor is private; null input gives null.
         */
        internal fun parse(info: PlatformInfos.InnerPlatformInfo?): PlatformInfo? {
            return info?.let { PlatformInfo(it) }
        }
    }

}
