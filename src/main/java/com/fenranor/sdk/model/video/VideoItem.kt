/*
 * Holds the state of one participant in a video meeting. That state covers identity, role,
 * permissions, media and call flags, an optional meeting member and arbitrary tags. Equality and
 * hashing depend only on id. Keyed tags live in a lazily created SparseArray, separate from the
 * single untyped tag field.
 */
package com.fenranor.sdk.model.video

import android.util.SparseArray
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.MeetingMember

class VideoItem(var id: String, var userId: String, var name: String?, var role: IMeetingEngine.RoleInfo? = null,
                     var permissions: ArrayList<String> = ArrayList(), val isSelf: Boolean = false,
                     var isVideoEnable: Boolean = false, var isAudioEnable: Boolean = false,
                     var isSpeakerEnable: Boolean = false, var isInitial: Boolean = false,
                     var isLocal: Boolean = false, var platformType: String = "", var avatar: String = "",
                     var callId: String = "", var callState: Int = -1, var toId: String = "",
                     var isSpeaking: Boolean = false, var activeVideo: Boolean = false, var isActive: Boolean = false,
                     var isBigItem: Boolean = false, var isMainVenue: Boolean = false,
                     var isCameraOccupied: Boolean = false, var isInMeeting: Boolean = true) {
    var member: MeetingMember? = null
    var tag: Any? = null

    var activeId: Int = -1

    /**
     * Stays null until the first setTag call, so getTag returns null for every key before then.
     */
    private var tagWithKey: SparseArray<Any>? = null

    override fun equals(other: Any?): Boolean {
        return if (other is VideoItem) {
            // Two items are equal when they are the same object or share an id. A String equal to
            // id also matches, so an item with id "a" equals "a".
            other === this || other.id == id
        } else if (other is String) id == other else false
    }

    /**
     * Hashes only id, which matches equals for VideoItem arguments.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "id= " + id + ", name = " + name + ", role = " + role + ", initial = " + isInitial + ", audio enable = " + isAudioEnable + ", video enable = " + isVideoEnable
    }

    fun getTag(key: Int): Any? {
        return tagWithKey?.get(key)
    }

    fun setTag(key: Int, tag: Any) {
        if (tagWithKey == null) {
            // Starts with capacity 1; SparseArray grows as further keys are put.
            tagWithKey = SparseArray(1)
        }
        // Putting an existing key replaces its earlier tag.
        tagWithKey!!.put(key, tag)
    }
}
