/*
 * Settings passed to MaxApiEngine.init. Strings start empty, platform starts as PLATFORM_UNDEFINE,
 * and headers starts as an empty map.
 */
package altalor.com.fenranor.maxme

import java.util.HashMap

import altalor.com.fenranor.maxme.model.MaxPlatform

class MaxParameters{

    var server: String = ""

    var metricsSvr: String = ""

    var siteID: String = ""

    var platform = MaxPlatform.PLATFORM_UNDEFINE

    var avatar: String = ""

    var headers: HashMap<String, String> = HashMap()

}
