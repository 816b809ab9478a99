/*
 * Room join details that are fixed at creation, plus an endpoint id that can be changed later.
 */
package com.fenranor.sdk.model.meeting

class MLRoomInfo(val id: String, val roomNo: String, val password:String,
                 val isAudioMute: Boolean, val isVideoMute: Boolean,
                 val isRejoin: Boolean, var endPointId: String) {

    /**
     * Prints only the room number, session id and endpoint id, leaving out the password and mute
     * flags.
     */
    override fun toString(): String {
        return "MLRoomInfo[roomNo=$roomNo sessionId=$id endPointId=$endPointId]"
    }
}
