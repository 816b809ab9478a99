/*
 * Mutable record of room state in which every field has a default. mediaPattern starts at
 * PATTERN_VIEW and contentState starts at CONTENT_STATE_NONE.
 */
package altalor.com.fenranor.maxme.model

import java.util.HashMap

class MaxRoomInfo {
    var id: String = ""
    var no: String = ""
    var mainVenue: String = ""
    var uuid: String = ""
    var owner: String = ""
    var topic: String = ""
    var mediaPattern: MaxMediaPattern =
        MaxMediaPattern.PATTERN_VIEW
    var videoMuted: Boolean = false
    var audioMuted: Boolean = false
    var password: String = ""
    var options: HashMap<String, Int> = HashMap()
    var features : HashMap<String, String> =HashMap()
    var dataSrvAddr: String = ""
    var customizeData: String = ""
    var isRejoin: Boolean = false
    var extState: String = ""
    var duration: Long = 0
    var selfUuid: String = ""
    var contentState : MaxContentState = MaxContentState.CONTENT_STATE_NONE

    /**
     * Appends mediaPattern, both mute flags, duration and uuid to the default Object text of class
     * name and hash. Only these five fields are printed, and no separator comes before
     * "audioMuted".
     */
    override fun toString(): String {
        return super.toString() + " : mediaPattern ："+mediaPattern + "audioMuted : "+ audioMuted+ ", videoMuted : "+videoMuted +
                ", duration : " + duration + ", uuid : "+uuid
    }
}
