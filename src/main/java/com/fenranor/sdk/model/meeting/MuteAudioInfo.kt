/*
 * Carries a received microphone switch notice with its sender id, the acting operator and the room
 * endpoint id.
 */
package com.fenranor.sdk.model.meeting

/**
 * 收到的麦克风开关类
 */
data class MuteAudioInfo(val fromId : String, val operator: Operator,
                    val roomEndpointId:String) {
    override fun equals(other: Any?) : Boolean{
        if (other === this) return true
        if (other !is MuteAudioInfo) return false
        // Equal only when all three fields match.
        if (other.fromId == this.fromId && other.operator== this.operator && other.roomEndpointId == this.roomEndpointId){
            return true
        }
        return false
    }
}
