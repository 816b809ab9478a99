/*
 * Mutable holder of join settings: both mute flags start false and every string starts empty.
 */
package altalor.com.fenranor.maxme.model

class MaxJoinOption {
    var muteAudio = false
    var muteVideo = false
    var no: String = ""
    var topic: String  = ""
    var extState: String  = ""
    var ticket: String  = ""
    var password: String  = ""
}
