/*
 * JSON bean data mapping each string key to entries holding an accid and extras.
 */
package com.renvivex.rtmq.im.jni

import com.renvivex.library.mc.common.json.JsonBean

class PlatformInfos(val infos: Map<String, List<InnerPlatformInfo>>?) : JsonBean() {

    class InnerPlatformInfo(val accid: Long, val extras: Any?) : JsonBean()
}
