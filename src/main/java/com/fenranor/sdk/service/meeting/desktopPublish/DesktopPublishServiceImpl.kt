/*
 * Shows or hides a floating screen-share button service and sends the user to the home screen,
 * driven by the app's foreground state, the meeting state and the leaving flag. onResumed
 * subscribes to all three streams on the main thread through addBinder. The meeting-state handler
 * keeps the last seen state in mCurrentState. The other two handlers read that field to decide
 * whether the button service should be running.
 */
package com.fenranor.sdk.service.meeting.desktopPublish

import android.content.Context
import android.content.Intent
import app.util.LogHelper
import com.fenranor.sdk.model.app.AppInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.user.SelfConfig
import com.fenranor.sdk.permission.FloatPermissionManager
import com.fenranor.sdk.service.ReactiveService
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.ScheduledExecutorService

class DesktopPublishServiceImpl(private val context: Context,
                                private val appInfo: AppInfo,
                                private val meetingInfo: MeetingInfo,
                                private val selfConfig: SelfConfig,
                                serviceThread: ScheduledExecutorService,
                                workerThread: ScheduledExecutorService) : ReactiveService(serviceThread, workerThread), IDesktopPublishService {

    private val TAG = "DesktopPublishServiceImpl"
    /**
     * Starts as Video and is overwritten at the end of every meeting-state emission, so the
     * leaving handler always sees the most recent state.
     */
    private var mCurrentState: MeetingInfo.State = MeetingInfo.State.Video

    override fun startDesktopPublish() {

    }

    override fun stopDesktopPublish() {

    }

    override fun onPaused(exitCode: Int) {
        LogHelper.info(TAG, "desktop publish service stopped")

    }

    override fun onResumed() {

        // When the app returns to the foreground, the button service is stopped. When it goes to
        // the background while this device is sharing its screen, the button is shown, but only if
        // overlay permission is granted; otherwise nothing happens.
        this.addBinder(appInfo.appInFrontObservable.observeOn(AndroidSchedulers.mainThread())) {
            LogHelper.debug(TAG, "is app active: $it")
            if (it) {
                context.stopService(Intent(context, FloatSharePublishButtonService::class.java))
                //推送按钮服务，在App激活的时候直接停止
            }else if(meetingInfo.state == MeetingInfo.State.ScreenShareStarter){
                LogHelper.debug(TAG, "meetingInfo.state: ${meetingInfo.state} hasFloatPermission: ${FloatPermissionManager.checkPermission(context)}")
                if(FloatPermissionManager.checkPermission(context)){
                    FloatSharePublishButtonService.startService(
                        context,
                        "action_show_publish_button"
                    )
                }
            }
        }

        this.addBinder(meetingInfo.meetingStateObservable.observeOn(AndroidSchedulers.mainThread())) {
            LogHelper.info(TAG, "state=$it mCurrentState=${mCurrentState.toString()} appInfo.appInFront=${appInfo.appInFront} " )

            if (it == MeetingInfo.State.ScreenShareStarter) {

                //每次共享屏幕回到默认位置-1，-1
                selfConfig.lastPublishPositionX = -1
                selfConfig.lastPublishPositionY = -1

                // Leaving the app for the home screen lets the user pick what to share while the
                // meeting keeps running.
                goToHome()
            } else {
                if (it != MeetingInfo.State.ScreenShareStarter && mCurrentState == MeetingInfo.State.ScreenShareStarter) {
                    //屏幕共享结束
                    if(appInfo.appInFront){

                    }else{

                    }
                }
            }
            // This is assigned last so that the check above compares the new state against the
            // previous one.
            mCurrentState = it
        }

        this.addBinder(selfConfig.isLeavingObservable.observeOn(AndroidSchedulers.mainThread())) {
            //会议结束，停止服务
            if (it) {
                // This stops the service only in the case where the foreground handler could have
                // started it: sharing with the app in the background.
                if(mCurrentState == MeetingInfo.State.ScreenShareStarter && !appInfo.appInFront){
                    LogHelper.info(TAG, "stop service FloatSharePublishButtonService")
                    context.stopService(Intent(context, FloatSharePublishButtonService::class.java))
                }
            }
        }
    }

    private fun goToHome() {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        // NEW_TASK is required when starting an activity from a non-Activity context such as a
        // service or application context.
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        context.startActivity(homeIntent)
    }
}
