/*
 * Presents the meeting's bottom toolbar: it reads the local member's permissions and role, flips
 * local audio and video flags, and starts or stops desktop sharing through the activity delegate
 * and the meeting engine. Most state lives in shared objects (meetingInfo and the meeting
 * component's configs), and writes to them come back through their observables. onBind must run
 * first: it stores the view and subscribes to those observables on the main thread. Each
 * subscription pushes button, counter and toolbar updates to the view. onUnbind drops the view and
 * delegate, so later calls that need them do nothing.
 */
package com.fenranor.sdk.ui.menu.bottom

import android.content.Context

import app.util.LogHelper

import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.DesktopPublishInfo
import com.fenranor.sdk.model.meeting.DesktopShareState
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingViewConfig
import com.fenranor.sdk.model.meeting.ToolbarConfig
import com.fenranor.sdk.model.user.LocalMediaStatus
import com.fenranor.sdk.model.user.SelfConfig
import com.fenranor.sdk.model.user.UserInfo
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.ui.dialog.setting.VideoSettingSheetPresenter
import com.fenranor.sdk.ui.meeting.video.IActivityDelegate
import com.fenranor.sdk.utils.CustomToast
import com.fenranor.sdk.utils.MeetingRoleUtils
import com.tbruyelle.rxpermissions3.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

class BottomMenuPresenter constructor(
    private val context: Context,
    val meetingInfo: MeetingInfo,
    private val userInfo: UserInfo,
    private var mActivityDelegate: IActivityDelegate?
) : ReactivePresenter<IBottomMenuView>() {

    private var mView: IBottomMenuView? = null

    private val mMeetingEngine: IMeetingEngine = MLEngine.getMLEngine().meetingEngine

    /**
     * These read MLComponentCenter.meeting with !!, so building the presenter throws if the
     * meeting component is not yet set.
     */
    private var selfConfig: SelfConfig = MLComponentCenter.meeting!!.selfConfig
    private val toolbarConfig: ToolbarConfig = MLComponentCenter.meeting!!.toolbarConfig
    private val meetingViewConfig: MeetingViewConfig = MLComponentCenter.meeting!!.meetingViewConfig
    private val desktopPublishInfo: DesktopPublishInfo = MLComponentCenter.meeting!!.desktopPublishInfo

    /**
     * If the local member is not in memberList, this returns an empty list, so every permission
     * check below fails.
     */
    private fun getSelfMemberPermissions() =
        meetingInfo.memberList.firstOrNull { it.isSelf }?.permissions ?: arrayListOf()

    private fun handleLastState(
        switchSource: String? = null,
        newState: IMeetingEngine.MeetingState? = null
    ) {

    }

    /**
     *
     * 查看结束共享权限，如果无结束或者开始共享权限，则不能开始共享。
     *
     */
    private val hasDesktopPermission
        get() = MeetingRoleUtils.run {
            // True if the member has either share permission; this flag only decides whether the
            // share button is shown as enabled.
            hasPermission(
                getSelfMemberPermissions(),
                "openShareEnable"
            ) || hasPermission(getSelfMemberPermissions(), "closeShareEnable")
        }

    private fun showErrorToast() {
        // A null app or netInfo counts as no network, so the network-failure message is shown in
        // that case.
        if (MLComponentCenter.app?.netInfo?.isNetworkAvailable == true) {
            CustomToast.show(
                context,
                context.getString(R.string.ml_operate_fail),
                CustomToast.ToastPosition.CENTER
            )
        } else {
            CustomToast.show(
                context,
                context.getString(R.string.ml_network_fail),
                CustomToast.ToastPosition.CENTER
            )
        }
    }

    /**
     *
     * 更新共享按钮状态使用
     *
     */
    private fun updateButtonState() {
        val currentState = meetingInfo.state

        // Both the sharer and a viewer of someone else's share count as sharing, so the button
        // shows the same state for both.
        val isSharingState =
            currentState == MeetingInfo.State.ScreenShareStarter || currentState == MeetingInfo.State.ScreenShareSubscriber
        mView?.updateShareButton(isSharingState, hasDesktopPermission)
    }

    /**
     * 检查权限进行回调
     */
    fun checkDesktopPermission(onPermissionCallback: (hasDesktopPermission: Boolean, hasShareStopPermission: Boolean) -> Unit) {
        // Starting a share while in the internal whiteboard also needs the right to close the
        // whiteboard. For example, in Whiteboard with openShareEnable but no
        // closeWhiteBoardEnable, the first flag is false.
        val isInnerWhiteboard = meetingInfo.state == MeetingInfo.State.Whiteboard

        val hasDesktopPermission = MeetingRoleUtils.run {


            hasPermission(getSelfMemberPermissions(), "openShareEnable") && (!isInnerWhiteboard || hasPermission(
                getSelfMemberPermissions(),
                "closeWhiteBoardEnable"
            ))
        }

        val hasShareStopPermission =
            MeetingRoleUtils.hasPermission(getSelfMemberPermissions(), "closeShareEnable")


        onPermissionCallback(hasDesktopPermission, hasShareStopPermission)
    }

    val userNickname: String
        get() = userInfo.nickname

    fun getVideoSettingSheetPresenter() = VideoSettingSheetPresenter()

    /**
     * 是否为桌面共享中
     */
    fun isInDesktopShare(): Boolean =
        meetingInfo.state == MeetingInfo.State.ScreenShareStarter || meetingInfo.state == MeetingInfo.State.ScreenShareSubscriber

    /**
     * 是否为内部白板中
     */
    fun isInWhiteboard(): Boolean = meetingInfo.state == MeetingInfo.State.Whiteboard

    /**
     * 是否被他人共享
     */
    fun isOtherPublishing(): Boolean =
        meetingInfo.state == MeetingInfo.State.ScreenShareSubscriber

    /**
     * 是否是Host
     */
    fun isSelfHost(): Boolean {
        // Any role type other than PARTICIPANT counts as host; a missing local member falls back
        // to PARTICIPANT and gives false.
        return (meetingInfo.memberList.firstOrNull { it.isSelf }?.role?.type ?: IMeetingEngine.RoleType.PARTICIPANT) != IMeetingEngine.RoleType.PARTICIPANT
    }

    /**
     * 是否被自己共享
     */
    fun isSelfPublishing(): Boolean =
        meetingInfo.state == MeetingInfo.State.ScreenShareStarter

    fun notifyExtendedToolbarShow(show: Boolean) {
        toolbarConfig.isExtendedBottomToolbarShow = show
    }

    fun notifyMemberListViewShow(show: Boolean) {
        meetingViewConfig.showMemberList = show
    }

    fun notifyShowToolbar(show: Boolean) {
        LogHelper.d("notifyShowToolbar isShow: $show")
        toolbarConfig.showToolbar = show
    }

    fun notifyToolbarTimerUpdate() {
        toolbarConfig.updateToolbarTimer = true
    }

    fun selfRole(): Int {
        // Returns PARTICIPANT when the local member is missing or has no role.
        return meetingInfo.memberList.firstOrNull { it.isSelf }?.role?.type ?: IMeetingEngine.RoleType.PARTICIPANT
    }

    fun setPermission(permission: String) {
        selfConfig.requestPermission = permission
    }


    /**
     * 申请开启共享权限
     */
    fun startDesktopPublish(
        startDirectly: Boolean = false,
        showPublishDialog: (() -> Unit)? = null
    ) {
        // The publish state is set to SHARING before anything else, on every path. Because of
        // this, the RESTART handler in onBind calls this method only once per RESTART.
        MLComponentCenter.meeting?.desktopPublishInfo?.publishState = DesktopShareState.SHARING

        if (startDirectly) {
            // startDirectly skips the whiteboard check and asks the delegate at once; after
            // onUnbind the delegate is null and nothing happens.
            mActivityDelegate?.applyPublishPermission()
        } else {
            // Reads the current meeting state synchronously from the observable rather than from
            // meetingInfo.state.
            when (meetingInfo.meetingStateObservable.blockingFirst()) {
                //如果在文档白板，则弹窗
                MeetingInfo.State.Whiteboard -> {
                    // In the whiteboard the caller's dialog decides what happens next; if no
                    // dialog is given, the call only sets SHARING.
                    showPublishDialog?.invoke()
                }

                else -> {
                    mActivityDelegate?.applyPublishPermission()
                }
            }
        }
    }


    /**
     * 停止桌面共享，切换回视频状态。
     */
    fun stopDesktopShare() {
        LogHelper.d(TAG, "go to video")
        try {
            // Switching to the view pattern ends the share; a result code of 0 counts as success.
            mMeetingEngine.switchMeetingState(MaxMediaPattern.PATTERN_VIEW) { maxRet ->

                if (maxRet.code == 0) {
                    handleLastState()

                    // The local state becomes Video only after the engine confirms, so a failed
                    // switch leaves the sharing state unchanged.
                    meetingInfo.state = MeetingInfo.State.Video
                } else {
                    LogHelper.e(TAG, "open video fail")
                    showErrorToast()
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "open video exception")
            showErrorToast()
        }
    }

    /**
     * 更改本地音频
     */
    fun toggleLocalAudio(rxPermissions: RxPermissions?, requestPermission: () -> Unit) {
        // Muting is always allowed; unmuting needs unmuteLocalAudioEnable. For example, a member
        // without that permission whose mic is on can still turn it off, but cannot turn it back
        // on.
        if (MeetingRoleUtils.hasPermission(
                getSelfMemberPermissions(),
                "unmuteLocalAudioEnable"
            ) || meetingInfo.config.localAudioEnable
        ) {
            if (meetingInfo.config.localAudioEnable) {
                meetingInfo.config.localAudioEnable = !meetingInfo.config.localAudioEnable
            } else {
                // A null RxPermissions counts as not granted, so the caller's request callback
                // runs instead of enabling the mic.
                val isMicGranted: Boolean = rxPermissions?.isGranted(android.Manifest.permission.RECORD_AUDIO) ?: false
                LogHelper.d(TAG, "isMicGranted:  $isMicGranted")
                if (isMicGranted) {
                    meetingInfo.config.localAudioEnable = !meetingInfo.config.localAudioEnable
                } else {
                    requestPermission()
                }
            }
        } else {
            // Without the permission, the message is shown only while a view is bound.
            mView?.apply {
                CustomToast.show(
                    viewContext,
                    viewContext.getString(R.string.ml_toast_unmute_self_disable),
                    CustomToast.ToastPosition.CENTER
                )
            }
        }
    }

    /**
     * 更改本地视频
     */
    fun toggleLocalVideo(rxPermissions: RxPermissions?, requestPermission: () -> Unit) {
        // Same rule as audio: turning the camera off is always allowed, and turning it on needs
        // turnOnVideoSelfEnable plus the CAMERA permission.
        if (MeetingRoleUtils.hasPermission(
                getSelfMemberPermissions(),
                "turnOnVideoSelfEnable"
            ) || meetingInfo.config.localVideoEnable
        ) {
            if (meetingInfo.config.localVideoEnable) {
                meetingInfo.config.localVideoEnable = !meetingInfo.config.localVideoEnable
            } else {
                val isCameraGranted: Boolean = rxPermissions?.isGranted(android.Manifest.permission.CAMERA) ?: false
                LogHelper.d(TAG, "isCameraGranted:  $isCameraGranted")
                if (isCameraGranted) {
                    meetingInfo.config.localVideoEnable = !meetingInfo.config.localVideoEnable
                } else {
                    requestPermission()
                }
            }
        } else {
            mView?.apply {
                CustomToast.show(
                    viewContext,
                    viewContext.getString(R.string.ml_toast_ban_oepn_video_self),
                    CustomToast.ToastPosition.CENTER
                )
            }
        }
    }

    override fun onBind(view: IBottomMenuView) {
        mView = view

        // The role subscription is added only if the local member is already in memberList when
        // onBind runs. A member who joins later gets no role updates here.
        meetingInfo.memberList.firstOrNull { it.isSelf }?.apply {
            addBinder(
                roleObservalbe.observeOn(
                    AndroidSchedulers.mainThread()
                ), {
                    updateButtonState()
                })
        }

        addBinder(
            meetingInfo.meetingStateObservable.observeOn(
                AndroidSchedulers.mainThread()
            ), {
                updateButtonState()
            })

        addBinder(
            meetingInfo.config.localVideoEnableObservable.observeOn(
                AndroidSchedulers.mainThread()
            ), {
                // The second argument tells the view whether this change came from an automatic
                // open rather than from the user.
                mView?.setLocalVideoState(
                    it,
                    selfConfig.requestOpenLocalVideo == LocalMediaStatus.AUTO_OPEN
                )

                // Once video is on, the auto-open marker goes back to NORMAL, so later toggles are
                // reported as user actions.
                if (it && selfConfig.requestOpenLocalVideo == LocalMediaStatus.AUTO_OPEN) {
                    selfConfig.requestOpenLocalVideo = LocalMediaStatus.NORMAL
                }
            })

        addBinder(
            meetingInfo.config.localAudioEnableObservable.observeOn(
                AndroidSchedulers.mainThread()
            ), {
                mView?.setLocalAudioState(it, selfConfig.requestOpenLocalAudio == LocalMediaStatus.AUTO_OPEN)

                // Audio uses the same marker rule as video: it resets to NORMAL only after an
                // enabled value arrives.
                if (it && selfConfig.requestOpenLocalAudio == LocalMediaStatus.AUTO_OPEN) {
                    selfConfig.requestOpenLocalAudio = LocalMediaStatus.NORMAL
                }
            })


        addBinder(
            meetingInfo.membersObservable.observeOn(
                AndroidSchedulers.mainThread()
            ), {
                mView?.setMemberNumber(it.size)
            })

        // The toolbar is visible only when it is requested and the member list is hidden. For
        // example, member list true and toolbar true gives false. distinctUntilChanged stops
        // repeated equal results from reaching the view.
        addBinder(
            Observable.combineLatest(
                meetingViewConfig.showMemberListObservable,
                toolbarConfig.showToolbarObservable,
                BiFunction { isShowMember: Boolean, isShowToolBar: Boolean ->
                    !isShowMember && isShowToolBar
                }).distinctUntilChanged()
                .observeOn(
                    AndroidSchedulers.mainThread()
                ), {
                mView?.onToolbarShow(it)
            }
        )

        addBinder(
            toolbarConfig.updateToolbarTimerObservable.observeOn(
                AndroidSchedulers.mainThread()
            ), {
                mView?.updateHideTimer()
            }
        )

        addBinder(
            desktopPublishInfo.publishStateObservable.observeOn(
                AndroidSchedulers.mainThread()
            ), { publishState ->
                when (publishState) {
                    // 有开启共享权限时重新开始共享，否则置为空闲
                    DesktopShareState.RESTART -> {
                        // RESTART with openShareEnable starts a new publish with default
                        // arguments; that sets SHARING, which ends the RESTART. Without the
                        // permission, the state falls to IDLE.
                        if (MeetingRoleUtils.hasPermission(
                                getSelfMemberPermissions(),
                                "openShareEnable"
                            ) == true
                        ) {
                            startDesktopPublish()
                        } else {
                            desktopPublishInfo.publishState = DesktopShareState.IDLE
                        }
                    }
                    else -> {
                    }
                }
            }
        )
    }

    override fun onUnbind(view: IBottomMenuView) {
        // Clearing these makes the delegate and view calls above do nothing until the next onBind.
        mActivityDelegate = null
        mView = null
    }

    companion object {
        private const val TAG: String = "BottomMenuPresenter"
    }
}
