/*
 * Mutable join options: both mute flags start false and every String starts empty.
 */
package com.fenranor.maxme.model

class MaxJoinOption {
    var muteAudio: Boolean = false
    var muteVideo: Boolean = false
    var no: String = ""
    var topic: String = ""
    var extState: String = ""
    var ticket: String = ""
    var password: String = ""
    var masterPassword: String = ""
}
