/*
 * Mutable record of one member's state. Every field has a default, so a freshly built instance can
 * be read before anything is assigned.
 */
package altalor.com.fenranor.maxme.model

import java.util.ArrayList

class MaxMember {
    var uuid: String = ""
    var userId: String = ""
    var nickName: String = ""
    var platform: MaxPlatform =
        MaxPlatform.PLATFORM_UNDEFINE
    var audio: Boolean = false
    /**
     * Unlike the other media flags, audioSpeaker defaults to true.
     */
    var audioSpeaker: Boolean = true
    var video: Boolean = false
    var desktop: Boolean = false
    var requestSpeaking: Boolean = false
    var requestSpeakingTime: Long = 0
    var self: Boolean = false
    var localRecord: Boolean = false
    var audioSsrc: Int = 0
    var videoSsrc: Int = 0
    var desktopSsrc: Int = 0
    /**
     * Each member gets its own new MaxRole, so its role permissions list is a separate object from
     * this member's permissions list.
     */
    var role: MaxRole = MaxRole()
    var avatar: String = ""
    var permissions: ArrayList<String> = ArrayList()
    var deviceId: String = ""
    var openId: String = ""
    var platformType: String = ""
    var osType: String = ""
}
