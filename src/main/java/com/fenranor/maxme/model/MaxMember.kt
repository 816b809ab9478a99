/*
 * A mutable record of one room member: identity, platform, media flags with their SSRC numbers,
 * role and permission strings. Every field starts empty, zero or false, except audioSpeaker, which
 * starts true, and role, which starts as a fresh MaxRole.
 */
package com.fenranor.maxme.model

import java.util.ArrayList

class MaxMember {
    var uuid: String = ""
    var userId: String = ""
    var platform: MaxPlatform = MaxPlatform.PLATFORM_UNDEFINE
    var avatar: String = ""
    var deviceId: String = ""
    var nickName: String = ""
    var requestSpeaking: Boolean = false
    var requestSpeakingTime: Long = 0
    var localRecord: Boolean = false
    var self: Boolean = false
    var audio: Boolean = false
    var audioSsrc: Int = 0
    var video: Boolean = false
    // video ssrc of each stream
    var videoSsrc: ArrayList<Int> = ArrayList<Int>()
    // supported multi-stream info
    var multiStreamInfo: ArrayList<Int> = ArrayList<Int>()
    var desktop: Boolean = false
    var desktopSsrc: Int = 0
    var audioSpeaker: Boolean = true
    /**
     * Each member gets its own MaxRole, so changing one member's role leaves the others alone.
     */
    var role: MaxRole = MaxRole()
    /**
     * A separate list from role.permissions; nothing here keeps the two in step.
     */
    var permissions: ArrayList<String> = ArrayList<String>()
    var openId: String = ""
    var platformType: String = ""
    var osType: String = ""
}
