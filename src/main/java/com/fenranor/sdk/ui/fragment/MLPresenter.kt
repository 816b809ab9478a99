/*
 * MLPresenter picks which fragment the meeting screen shows, driven by meeting-state and
 * member-list changes from the shared meeting component. It also writes local audio/video,
 * member-list and toolbar flags into that component's config. onBind stores the view and
 * subscribes to several observables on the main thread. updateFragmentView compares each new state
 * with MeetingInfo.lastState, switches fragments, and stops desktop-share publishing when leaving
 * ScreenShareStarter. All meeting fields are read from MLComponentCenter.meeting at construction,
 * so a meeting must exist before this presenter is created or the !! throws.
 */
package com.fenranor.sdk.ui.fragment

import android.content.Context

import app.util.LogHelper

import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingViewConfig
import com.fenranor.sdk.model.meeting.ToolbarConfig
import com.fenranor.sdk.model.meeting.VideoSettingInfo
import com.fenranor.sdk.model.user.SelfConfig
import com.fenranor.sdk.model.user.UserInfo
import com.fenranor.sdk.permission.FloatPermissionManager
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.ui.meeting.video.IActivityDelegate
import com.fenranor.sdk.ui.menu.bottom.BottomMenuPresenter
import com.fenranor.sdk.ui.menu.bottom.BottomMenuView
import com.fenranor.sdk.ui.menu.top.TopMenuPresenter
import com.fenranor.sdk.ui.menu.top.TopMenuView

import io.reactivex.android.schedulers.AndroidSchedulers

class MLPresenter(
    val context: Context,
    private val userInfo: UserInfo
) : ReactivePresenter<IMLView>() {

    companion object {
        private const val TAG = "MLPresenter"
    }

    private val mMediaEngine: IMediaEngine = MLEngine.getMLEngine().mediaEngine

    /**
     * The same MeetingInfo instance is handed to the presenters built in bindBottomMenu and
     * bindTopMenu.
     */
    private val mMeetingInfo: MeetingInfo = MLComponentCenter.meeting!!.meetingInfo

    private val toolbarConfig: ToolbarConfig = MLComponentCenter.meeting!!.toolbarConfig

    private val selfConfig: SelfConfig = MLComponentCenter.meeting!!.selfConfig

    private val meetingViewConfig: MeetingViewConfig = MLComponentCenter.meeting!!.meetingViewConfig

    private val videoSettingInfo: VideoSettingInfo = MLComponentCenter.meeting!!.videoSettingInfo

    private var mDelegate: IActivityDelegate? = null

    private var mView: IMLView? = null

    private fun getVideoSettingInfo() {

    }

    /**
     * @param state 状态
     */
    private fun updateFragmentView(state: MeetingInfo.State) {
        LogHelper.info(TAG, "updateFragmentView state: $state lastState: ${mMeetingInfo.lastState} this :${hashCode()} mView: ${mView?.hashCode()}")
        // A repeated state returns early, so re-emissions don't re-show the current fragment; the
        // isBack handler sets lastState to null so the next state always counts as new.
        if (state == mMeetingInfo.lastState) {
            mMeetingInfo.lastState = state
            return
        }
        when (state) {
            MeetingInfo.State.Video -> {
                mView?.showVideoFragment()
                // Example: lastState ScreenShareStarter, new state Video, so the video fragment is
                // shown and the local desktop-share publish is stopped.
                if (mMeetingInfo.lastState == MeetingInfo.State.ScreenShareStarter) {
                    LogHelper.info(TAG, "updateFragmentView stopDesktopSharePublish")
                    mMediaEngine.stopDesktopSharePublish()
                }
            }
            MeetingInfo.State.Whiteboard -> {
                // Whiteboard reuses the video fragment rather than a fragment of its own.
                mView?.showVideoFragment()
                if (mMeetingInfo.lastState == MeetingInfo.State.ScreenShareStarter) {
                    LogHelper.info(TAG, "updateFragmentView stopDesktopSharePublish")
                    mMediaEngine.stopDesktopSharePublish()
                }
            }
            MeetingInfo.State.ScreenShareSubscriber -> {
                mView?.showDesktopShareSubscribeFragment()
                if (mMeetingInfo.lastState == MeetingInfo.State.ScreenShareStarter) {
                    LogHelper.info(TAG, "updateFragmentView stopDesktopSharePublish")
                    mMediaEngine.stopDesktopSharePublish()
                }
                // Subscribing to another user's share closes any pending floating-window
                // permission dialog.
                FloatPermissionManager.dismissDialog()
            }
            // Entering the starter state only shows the publish fragment; publishing is stopped
            // later, when another handled state replaces it.
            MeetingInfo.State.ScreenShareStarter -> {
                LogHelper.info(TAG, "updateFragmentView showDesktopSharePublishFragment")
                mView?.showDesktopSharePublishFragment()
            }
            else -> {
            }
        }

        // Recorded even for states in the else branch, so the next comparison and the
        // ScreenShareStarter checks use it.
        mMeetingInfo.lastState = state
    }

    fun bindBottomMenu(bottomMenu: BottomMenuView, activityDelegate: IActivityDelegate?) {
        // A new menu presenter is built on each call, sharing this presenter's MeetingInfo and
        // UserInfo.
        bottomMenu.bindPresenter(BottomMenuPresenter(context, mMeetingInfo, userInfo, activityDelegate))
    }

    fun bindTopMenu(topMenu: TopMenuView, activityDelegate: IActivityDelegate?) {
        topMenu.bindPresenter(TopMenuPresenter(mMeetingInfo, activityDelegate, userInfo))
    }

    fun closeFloatMeetingButton() {
        LogHelper.info(TAG, "closeFloatMeetingButton")
        // isBack handling below only acts on true, so clearing it leaves lastState untouched.
        selfConfig.isBack = false
    }

    fun closeLocalVideo() {
        LogHelper.debug(TAG, "closeLocalVideo")
        // Nothing is sent to the media engine while localVideoEnable is false; the callback result
        // is only logged.
        if (mMeetingInfo.config.localVideoEnable) {
            mMediaEngine.openLocalVideo(false) {
                LogHelper.info(TAG, "closeLocalVideo: $it")
            }
        }
    }

    fun openLocalVideo() {
        LogHelper.debug(TAG, "openLocalVideo ${mMeetingInfo.config.localVideoEnable}")
        if (mMeetingInfo.config.localVideoEnable) {
            mMediaEngine.openLocalVideo(true) {
                LogHelper.info(
                    TAG,
                    "openLocalVideo: ${mMeetingInfo.config.localVideoEnable} $it "
                )
            }
        }
    }

    fun setActivityDelegate(delegate: IActivityDelegate) {
        this.mDelegate = delegate
    }

    fun setLocalAudioEnable(isEnable: Boolean) {
        // Writes the shared config that openLocalVideo and closeLocalVideo check before calling
        // the engine.
        mMeetingInfo.config.localAudioEnable = isEnable
    }

    fun setLocalVideoEnable(isEnable: Boolean) {
        mMeetingInfo.config.localVideoEnable = isEnable
    }

    fun showMemberList(isShow: Boolean) {
        meetingViewConfig.showMemberList = isShow
    }

    fun showToolbar(isShow: Boolean) {
        toolbarConfig.showToolbar = isShow
    }

    override fun onBind(view: IMLView) {
        LogHelper.info(TAG, "onBind")
        mView = view
        addBinder(
            mMeetingInfo.meetingStateObservable.observeOn(AndroidSchedulers.mainThread())
        ) {
            LogHelper.info(TAG, "meetingStateObservable: $it")
            // While the member list is shown, state changes are ignored; lastState keeps the old
            // value until the list closes.
            if (!meetingViewConfig.showMemberList) {
                updateFragmentView(it)
            }
        }

        addBinder(
            meetingViewConfig.showMemberListObservable.skip(1)
                .observeOn(AndroidSchedulers.mainThread())
        ) {
            LogHelper.info(TAG, "showMemberListObservable: $it")
            mView?.showMemberListFragment(it)
            if (!it) {
                // Closing the list re-applies the current state, catching up on changes ignored
                // while it was open.
                updateFragmentView(mMeetingInfo.state)
            }
        }

        addBinder(
            selfConfig.isLeavingObservable.observeOn(AndroidSchedulers.mainThread())
        ) {
            if (it) {
                // Releases the view once leaving becomes true; false emissions do nothing.
                mView?.release()
            }
        }

        // 音频重连状态
        addBinder(
            selfConfig.isAudioReconnectingObservable.observeOn(AndroidSchedulers.mainThread())
        ) {
            LogHelper.info(TAG, "isReconnecting: $it")
            // Forwards both true and false, so the view can both show and hide the reconnecting
            // indicator.
            mView?.showReconnectingStatus(it)
        }

        // 请求系统权限
        addBinder(
            selfConfig.requestPermissionObservable.observeOn(AndroidSchedulers.mainThread())
        ) {
            // Clearing the request to "" right after forwarding keeps it from being forwarded
            // again; the empty-string emission that the reset may cause is skipped by this check.
            if (it.isNotEmpty()) {
                mView?.requestPermission(it)
                selfConfig.requestPermission = ""
            }
        }

        // 将 lastState 设为 null
        addBinder(
            selfConfig.isBackObservable.observeOn(AndroidSchedulers.mainThread())
        ) {
            if (it) {
                // Forces the next updateFragmentView call to treat any state as a change and
                // rebuild the fragment.
                mMeetingInfo.lastState = null
            }
        }

        // Only runs when the local bit-rate and frame-rate lists are empty.
        if (videoSettingInfo.localBitRateList.isEmpty() && videoSettingInfo.localFrameRateList.isEmpty()
            && videoSettingInfo.localFrameRateList.isEmpty()
        ) {
            getVideoSettingInfo()
        }
    }

    override fun onUnbind(view: IMLView) {
        // With mView null, every view call made through ?. in the handlers becomes a no-op.
        mView = null
    }
}
