/*
 * Declares the operations of a video tile view. It attaches or clears a surface and reflects
 * microphone, speaker, camera, volume, network, main-venue and role state. It also shows the
 * avatar and nickname, and switches the big-view and active-rect display. It extends IView and
 * adds unBindPresenter.
 */
package com.fenranor.sdk.ui.meeting.video.layout

import android.view.SurfaceView
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.ui.IView

interface IVideoItemView : IView {
    /**
     * surfaceView is nullable, so callers may pass null.
     */
    fun configureSurfaceView(surfaceView: SurfaceView?)
    fun clearView()
    fun showVolumeIcon()
    fun onMicEnable(enable: Boolean)
    fun onVideoFirstFrameRendered(rendered: Boolean)
    fun onVolumeUpdate(volumeLevel: Int)
    fun onSpeakerEnable(enable: Boolean)
    fun onVideoEnabled(enable: Boolean)
    fun onNetworkBad(bad: Boolean)
    fun onMainVenueUpdate(mainVenue: Boolean)
    fun setUserAvatar(avatar: String, nickName: String, platform: String)
    fun setNickName(nickName: String, isActive: Boolean)
    fun unBindPresenter()
    fun setBigView(isBig: Boolean)
    fun updateActiveRect(isActive: Boolean)
    fun isBigView(): Boolean
    fun onRoleUpdate(memberRole: IMeetingEngine.RoleInfo)
}
