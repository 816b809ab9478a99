/*
 * Declares the view contract for one member row. initMemberInfo loads a whole MeetingMember, and
 * the on-prefixed callbacks push single changes: volume, mic, speaker, video, role, main venue
 * flag and nickname.
 */
package com.fenranor.sdk.ui.memberlist.memberitem

import androidx.annotation.Keep

import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.ui.IView

import java.util.ArrayList

interface IMemberItemView : IView {

    @Keep
    data class MemberInfo(
        var uid: String,
        var platformType: String,
        var avatar: String?,
        var nickName: String?,
        var isAudioEnable: Boolean,
        var isSpeakerEnable: Boolean,
        var isVideoEnable: Boolean,
        var isSelf: Boolean,
        var isSpeaking: Boolean,
        var role: IMeetingEngine.RoleInfo,
        var permissions: ArrayList<String>,
        var isMainVenue: Boolean = false,
        var isHandsUp: Boolean = false,
        var handsUpTime: Long = 0,
        //通话状态
        var callState: Int = -1,
        val indexInMeetingMember: Int,
        var topTimestamp:Long = 0
    )

    fun initMemberInfo(member: MeetingMember)
    fun onVolumeUpdate(volumeLevel: Int)
    fun onMicEnable(enable: Boolean)

    fun onSpeakerEnable(enable: Boolean)

    fun onVideoEnable(enable: Boolean)
    fun onRoleUpdate(memberRole: IMeetingEngine.RoleInfo)

    fun onMainVenueUpdate(mainVenue: Boolean)

    fun onChangeNickName(nickName: String)
}
