/*
 * Presenter base for a desktop-subscribe video window that replays a cached member model into its
 * view and keeps the window's share-video flag and position in the DesktopSubscribeInfo given at
 * construction. restoreUIState reads mData and its member and pushes each state to mView, doing
 * nothing when either is null. The toggle and location methods write into that info object, and
 * the isshowShareVideo, x and y getters read it back live.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe.video

import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.model.meeting.DesktopSubscribeInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.ui.meeting.video.data.VideoItemModel

abstract class BaseHostVideoPresenter : ReactivePresenter<IWindowVideoView> {
    var mView: IWindowVideoView? = null
    /**
     * Read once at construction with !!, so creating a presenter while MLComponentCenter.meeting
     * is null throws.
     */
    val meetingInfo: MeetingInfo = MLComponentCenter.meeting!!.meetingInfo
    private val desktopSubscribeInfo: DesktopSubscribeInfo
    var mData: VideoItemModel? = null

    constructor(desktopSubscribeInfo: DesktopSubscribeInfo) : super() {
        this.desktopSubscribeInfo = desktopSubscribeInfo
    }

    fun restoreUIState() {
        mData?.run {
            val memberInfoModel = this.member
            // Network level 0 is shown as bad, and main-venue status calls blockingFirst, which
            // blocks the calling thread until the observable emits.
            memberInfoModel?.run {
                //onMemberInfoModel
                mView?.setNickName(this.name)
                mView?.setUserAvatar(this.avatar,this.name,this.platformType)
                //onMicEnable
                mView?.onMicEnable(this.isAudioEnable)
                //onVolumeUpdate
                if (this.isAudioEnable) {
                    // Volume is only pushed while audio is enabled, so a muted member keeps
                    // whatever level the view last showed.
                    mView?.onVolumeUpdate(this.micVolume)
                }

                //onNetworkBad
                mView?.onNetworkBad(this.getNetworkLevel() == 0)

                //onMainVenueUpdate
                mView?.onMainVenueUpdate(this.uid == this@BaseHostVideoPresenter.meetingInfo.mainVenueUidObservable.blockingFirst())

                //onRoleUpdateCallback
                mView?.onRoleUpdate(this.role)
                mView?.onSpeakerEnable(this.isSpeakerEnable)
            }

        }
    }
    val activeVideoFirstFrameAvailable get() = meetingInfo.activeVideoFirstFrameRendered
    /**
     * Flips the stored flag, so two calls return it to its first value.
     */
    fun toggleShareVideoShow() {
        desktopSubscribeInfo.apply {
            showShareVideo = !showShareVideo
        }
    }

    /**
     * Stored coordinates are later returned by the x and y getters.
     */
    fun saveLocation(x: Float,y: Float) {
        desktopSubscribeInfo.apply {
            this.x = x
            this.y = y
        }
    }
    val isshowShareVideo get() = desktopSubscribeInfo.showShareVideo
    val x get() = desktopSubscribeInfo.x
    val y get() = desktopSubscribeInfo.y
}
