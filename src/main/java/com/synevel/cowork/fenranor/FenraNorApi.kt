/*
 * Contract for driving a meeting from the app: set up with a base URL, token and nickname, create
 * or join a meeting, toggle audio, camera and screen sharing, and edit the invite list. Create,
 * join, leave, dismiss and muteAll report their outcome through an onResult lambda, while initSdk,
 * mute, muteCamera and screenShare return a Boolean directly.
 */
package com.synevel.cowork.fenranor

import android.view.View

interface FenraNorApi {

    fun getMeetingView(): View?

    fun initSdk(baseUrl: String?, token: String?, nickname: String?): Boolean

    fun createMeeting(enableAudio: Boolean, enableVideo: Boolean, onResult: (Boolean) -> Unit)

    fun joinMeeting(
        meetingNo: String,
        enableAudio: Boolean,
        enableVideo: Boolean,
        onResult: (Boolean) -> Unit
    )

    fun mute(isMute: Boolean): Boolean

    fun muteCamera(isMute: Boolean): Boolean

    fun leaveMeeting(onResult: (Boolean) -> Unit)

    fun dismissMeeting(onResult: (Boolean) -> Unit)

    fun muteAll(isMute: Boolean, onResult: (Boolean) -> Unit)

    fun screenShare(isEnable: Boolean): Boolean

    fun addInviteItem(id: String?, name: String?, avatar: String?, isInviter: Boolean?)

    fun removeInviteItem(id: String?)

    fun setCallback(callback: Callback)

    fun destroy()

    /**
     * Notifications pushed back to the app once registered through setCallback.
     */
    interface Callback {
        fun onParticipantChanged(num: Int)
        fun onScreenOrientationChanged()
        fun onRoleChanged(role: Int)
        fun onMuteChanged(micOn: Boolean)
        fun onEndUp()
        fun onCancelInvite(id: String?)
        fun onFullScreenChanged()
        fun onScreenShareChanged(enabled: Boolean)
    }
}
