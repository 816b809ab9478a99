/*
 * Presenter for the desktop-publish fragment. A single tap flips toolbar visibility in the shared
 * toolbarConfig. stopPublish asks the meeting engine to switch to PATTERN_VIEW, setting
 * meetingInfo.state to Video when the result code is 0 and otherwise logging and showing an error
 * toast. The engine, meeting info and toolbar config are fetched at construction, the last two
 * with !!, so an active meeting must exist first.
 */
package com.fenranor.sdk.ui.meeting.sharepublish

import android.annotation.SuppressLint
import android.content.Context

import app.util.LogHelper

import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.utils.CustomToast

class DesktopPublishFragmentPresenter(val context: Context) : ReactivePresenter<IDesktopPublishFragmentView>() {
    private val TAG="DesktopPublishFragmentPresenter"
    private val mMeetingEngine = MLEngine.getMLEngine().meetingEngine
    private val meetingInfo = MLComponentCenter.meeting!!.meetingInfo
    private val toolbarConfig = MLComponentCenter.meeting!!.toolbarConfig
    override fun onBind(view: IDesktopPublishFragmentView) {

    }

    override fun onUnbind(view: IDesktopPublishFragmentView) {

    }

    @SuppressLint("CheckResult")
    public fun onSingleTap(){
        toolbarConfig.apply {
            showToolbar = !showToolbar
        }
    }

    /**
     * Shows the operate-fail message only when netInfo exists and reports the network available; a
     * null netInfo or an unavailable network gives the network-fail message.
     */
    private fun showErrorToast() {
        // 判断网络
        if (null != MLComponentCenter.app?.netInfo
            && MLComponentCenter.app?.netInfo?.isNetworkAvailable!!
        ) {
            CustomToast.show(
                context, context.getString(R.string.ml_operate_fail),
                CustomToast.ToastPosition.CENTER
            )
        } else {
            // 网络异常
            CustomToast.show(
                context, context.getString(R.string.ml_network_fail),
                CustomToast.ToastPosition.CENTER
            )
        }
    }
    fun stopPublish() {
        LogHelper.info(TAG,"go to video")
        // The catch handles exceptions thrown synchronously by the switch call; a failed switch
        // reported through the callback, such as a code of -1, takes the else branch instead.
        try {
            mMeetingEngine.switchMeetingState(MaxMediaPattern.PATTERN_VIEW) { ret ->
                if (ret.code == 0) {
                    meetingInfo.state = MeetingInfo.State.Video
                } else {
                    LogHelper.e(TAG,"open video fail")
                    showErrorToast()
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG,"open video exception")
            showErrorToast()
        }
    }

}
