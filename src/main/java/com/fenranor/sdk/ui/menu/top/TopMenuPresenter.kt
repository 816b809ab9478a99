/*
 * Drives the meeting screen's top toolbar. onBind sends the meeting number to the view, then
 * subscribes on the main thread to meeting, toolbar and member streams: toolbar visibility, the
 * camera switch, the screen-share publisher's name, the self role and a clock that ticks every
 * second. User actions such as back, leave, camera switch and move to background go through this
 * presenter to the meeting and media engines. Toolbar state is shared through toolbarConfig, which
 * the presenter both writes and observes. mView is null before onBind and after onUnbind, so view
 * calls made then do nothing.
 */
package com.fenranor.sdk.ui.menu.top

import app.util.LogHelper

import com.fenranor.maxme.model.MaxRet
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.user.LeaveType
import com.fenranor.sdk.model.user.UserInfo
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.ui.dialog.meetinginfo.MeetingInfoSheetPresenter
import com.fenranor.sdk.ui.meeting.video.IActivityDelegate

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

import java.util.Locale
import java.util.concurrent.TimeUnit

private const val TAG = "TopMenuPresenter"

class TopMenuPresenter(
    private val mMeetingInfo: MeetingInfo,
    private var mActivityDelegate: IActivityDelegate?,
    private val userInfo: UserInfo
) : ReactivePresenter<ITopMenuView>() {
    private val mMediaEngine = MLEngine.getMLEngine().mediaEngine
    private val mMeetingEngine = MLEngine.getMLEngine().meetingEngine
    /**
     * Construction needs MLComponentCenter.meeting to be non-null; each !! here throws a
     * NullPointerException otherwise.
     */
    private val desktopSubscribeInfo = MLComponentCenter.meeting!!.desktopSubscribeInfo
    private var mView: ITopMenuView? = null
    private var selfConfig = MLComponentCenter.meeting!!.selfConfig
    private val toolbarConfig = MLComponentCenter.meeting!!.toolbarConfig
    private val meetingViewConfig = MLComponentCenter.meeting!!.meetingViewConfig
    /**
     * Kept apart from addBinder because it is swapped each time the publisher uid changes; it is
     * disposed in that binder and again in onUnbind.
     */
    private var publisherNameDisposable: Disposable? = null

    fun isBottomExtendMenuShow(): Boolean {
        return toolbarConfig.isExtendedBottomToolbarShow
    }

    fun notifyToolbarTimerUpdate() {
        // Writes the shared flag whose observable, subscribed in onBind, makes the view restart
        // its hide countdown.
        toolbarConfig.updateToolbarTimer = true
    }

    fun notifyShowToolbar(show: Boolean) {
        toolbarConfig.showToolbar = show
    }

    override fun onBind(view: ITopMenuView) {
        mView = view
        // Sent once at bind; the meeting number is not observed afterwards.
        mView?.setMeetingNumber(mMeetingInfo.meetingId)
        //监听是否会显示切换摄像头
        addBinder(
            mMeetingInfo.config.localVideoEnableObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) {
            mView?.setSwitchCameraShow(it)
        }
        //监听topMenu是否显示
        val showObservable = Observable.combineLatest(meetingViewConfig.showMemberListObservable,
            toolbarConfig.showToolbarObservable, BiFunction<Boolean, Boolean, Boolean> { isShowMember, isShowToolBar ->
                LogHelper.log(TAG, "isShowMember: $isShowMember  isShowToolBar: $isShowToolBar")
                // combineLatest emits only after both sources have emitted once. An open member
                // list forces the toolbar hidden: member true and toolbar true gives false, while
                // member false and toolbar true gives true. distinctUntilChanged then calls
                // showToolbar only when the result changes.
                return@BiFunction if (isShowMember == true) {
                    false
                } else {
                    isShowToolBar
                }
            }).distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
        addBinder(showObservable) {
            mView?.showToolbar(it)
        }
        //监听顶部隐藏时间
        addBinder(
            toolbarConfig.updateToolbarTimerObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) {
            mView?.updateHideTimer()
        }
        //监听返回键
        addBinder(
            selfConfig.isClickBackObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) {
            // A back press leads to leaveMeeting only while no dialog is showing; leaveMeeting
            // resets the flag to false itself.
            if (it && !DialogInfo.IS_SHOW_DIALOG) {
                leaveMeeting()
            }
        }
        //监听会议时长
        addBinder(
            Observable.interval(
                1,
                TimeUnit.SECONDS
            ).observeOn(AndroidSchedulers.mainThread())
        ) {
            // Each tick recomputes the elapsed time from meetingBeginNanoTime instead of counting
            // ticks, so a late tick does not shift the clock. The first tick comes after one
            // second.
            updateDuration()
        }
        //监听名称发布者
        addBinder(
            desktopSubscribeInfo.publisherUidObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) { it ->
            publisherNameDisposable?.dispose()
            // Drops the previous publisher's name subscription before the lookup, so a later
            // rename of the old publisher cannot overwrite the new name. If the uid matches no
            // member, the view keeps the last name it showed.
            publisherNameDisposable = null
            if (it.isEmpty()) {
                mView?.updatePublisherName("")
            } else {
                val publisher =
                    mMeetingInfo.memberList.firstOrNull { member -> member.uid == it }
                publisher?.let { member ->
                    mView?.updatePublisherName(member.name)
                    // Shows the current name at once, then follows renames until the publisher
                    // changes or the presenter is unbound.
                    publisherNameDisposable = member.nameObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ name ->
                            mView?.updatePublisherName(name)
                        }, { e ->
                            LogHelper.log(TAG, "publisher name error: ${e.message}")
                        })
                }
            }
        }
        //监听自己角色变化
        mMeetingInfo.memberList.firstOrNull { it.isSelf }?.let { self ->
            addBinder(
                self.roleObservalbe.observeOn(
                    AndroidSchedulers.mainThread()
                )
            ) {
                // Role updates reach the view here only when the type is PARTICIPANT.
                if (it.type == IMeetingEngine.RoleType.PARTICIPANT) {
                    mView?.onRoleUpdate(it)
                }
            }
        }
        //监听角色变化
        mMeetingInfo.memberList.firstOrNull { it.isSelf }?.let { self ->
            addBinder(
                self.roleObservalbe.observeOn(
                    AndroidSchedulers.mainThread()
                )
            ) {
                // PARTICIPANT is delivered by the binder above.
                if (it.type != IMeetingEngine.RoleType.PARTICIPANT) {
                    mView?.onRoleUpdate(it)
                }
            }
        }

    }

    override fun onUnbind(view: ITopMenuView) {
        publisherNameDisposable?.dispose()
        publisherNameDisposable = null
        // Clearing the delegate makes moveToBack after unbind update selfConfig without moving the
        // activity.
        mActivityDelegate = null
        mView = null
    }

    //获取参会信息
    fun getMeetingInfoBottomSheetPresenter(): MeetingInfoSheetPresenter {
        return MeetingInfoSheetPresenter(userInfo, mMeetingInfo)
    }

    //是否在桌面共享中
    fun isInDesktop(): Boolean {
        // True only in the ScreenShareSubscriber state. Other sharing states return false.
        return mMeetingInfo.state == MeetingInfo.State.ScreenShareSubscriber
    }

    //返回 退出会议
    fun leaveMeeting() {
        // Clears the back flag first, so leaving by button or by back press both leave it reset.
        selfConfig.isClickBack = false
        var isAdmin = false
        val self = mMeetingInfo.memberList.firstOrNull { it.isSelf }
        // Role types ORGANIZER and HOST get a confirmation dialog. Any other role, or no self member,
        // leaves at once.
        if (self?.role?.type == IMeetingEngine.RoleType.HOST || self?.role?.type == IMeetingEngine.RoleType.ORGANIZER) isAdmin = true
        if (isAdmin) {
            // The first callback leaves the meeting. The second opens a further dialog whose
            // confirmation calls dismissMeeting.
            mView?.showExitMeetingDialog({ leaveMeetingInternal() }, { showDismissDialog() })
        } else {
            leaveMeetingInternal()
        }
    }

    private fun leaveMeetingInternal() {
        // The engine result is only logged. Nothing here retries or tells the view about a
        // failure.
        mMeetingEngine.leaveMeeting { ret ->
            LogHelper.log(TAG, "leaveMeetingInternal result : ${ret.code}")
        }
    }

    private fun dismissMeetingInternal() {
        mMeetingEngine.dismissMeeting { ret ->
            LogHelper.log(TAG, "dismissMeetingInternal result : ${ret.code}")
        }
    }

    private fun showDismissDialog() {
        mView?.showDismissDialog({ dismissMeetingInternal() })
    }

    //切换摄像头
    fun switchCamera() {
        mMediaEngine.getUsingCameraInfo { maxCameraInfo ->
            LogHelper.log(
                TAG,
                "getCurrentUsingCamera index: ${maxCameraInfo.index} type: ${maxCameraInfo.type}"
            )
            // A camera at index 1 switches to 0, and any other index, 0 included, switches to 1.
            // For example, index 0 gives 1.
            val index = if (maxCameraInfo.index == 1) 0 else 1
            mMediaEngine.switchCamera(index) { ret: MaxRet ->
                LogHelper.log(
                    TAG,
                    "switchCamera code: ${ret.code} msg: ${ret.msg}"
                )
            }
        }
    }

    //退到后台
    fun moveToBack() {
        LogHelper.log(TAG, "moveToBack")
        // Sets the background flags before asking the delegate to move, so they are set even when
        // the delegate is null.
        selfConfig.isBack = true
        selfConfig.leaveType = LeaveType.TYPE_BACK
        mActivityDelegate?.moveToBack()
    }

    private fun updateDuration() {
        // Whole seconds since the meeting began, from nanoseconds divided by 10^9 and truncated.
        // For example, 3725 s gives hour 1, left 125, minute 2 and second 5, shown as "01:02:05".
        // Past 99 hours the hour field takes more than two digits.
        val timeSpan = (System.nanoTime() - mMeetingInfo.meetingBeginNanoTime) / 1000 / 1000 / 1000
        val hour = (timeSpan / 3600).toInt()
        val left = timeSpan - hour * 3600
        val minute = (left / 60).toInt()
        val second = (left - minute * 60).toInt()
        val text = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second)
        mView?.updateMeetingInterval(text)
    }

    companion object {
        private const val TAG = "TopMenuPresenter"
    }

}
