/*
 * Mutable parameters that MaxApiEngine.init passes to native code; every field starts empty or
 * PLATFORM_UNDEFINE.
 */
package com.fenranor.maxme

import com.fenranor.maxme.model.MaxPlatform

import java.util.HashMap

class MaxParameters {
    var server: String = ""
    var metricsSvr: String = ""
    var siteID: String = ""
    var platform: MaxPlatform = MaxPlatform.PLATFORM_UNDEFINE
    var avatar: String = ""
    var headers: HashMap<String, String> = HashMap<String, String>()
}
