/*
 * Callbacks a window video view exposes to its presenter: member identity, audio, network, role
 * and speaker state, plus surface setup, first-frame and share-video visibility.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe.video

import android.view.SurfaceView

import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.ui.IView

interface IWindowVideoView : IView {
    fun setNickName(nickName: String)
    fun onMicEnable(enable: Boolean)
    fun onVolumeUpdate(volumeLevel: Int)
    fun onNetworkBad(bad: Boolean)
    fun onMainVenueUpdate(mainVenue: Boolean)
    fun onRoleUpdate(memberRole: IMeetingEngine.RoleInfo)
    fun onSpeakerEnable(enable: Boolean)
    fun configureSurfaceView(surfaceView: SurfaceView?)
    fun onVideoEnabled(enable: Boolean)
    fun onVideoFirstFrameRendered(rendered: Boolean)
    fun onShowShareVideo(show: Boolean)
    fun isShowing():Boolean
    /**
     * Takes the nickname and platform with the avatar, as restoreUIState passes them.
     */
    fun setUserAvatar(avatar: String,nickName:String,platform:String)
}
