/*
 * Top-level functions drive the app, user and meeting lifecycle through the shared
 * MLComponentCenter slots. Init must run app, then user, then meeting: onUserInit leaves user null
 * and starts nothing if no app component exists, and onMeetingInit throws without a user
 * component. Teardown runs in reverse, and onUserDeInit first tears down any open meeting with the
 * same error code.
 */
package com.fenranor.sdk.component

import app.util.LogHelper
import com.fenranor.sdk.model.app.AppInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.user.UserInfo

private val TAG = "LifeCycleManagement"

fun onAppInit(appInfo: AppInfo) {
    LogHelper.log(TAG, "onAppInit")
    val cc = MLComponentCenter
    cc.app = AppComponent(appInfo)
    cc.app!!.startService()
}

fun onUserInit(userInfo: UserInfo) {
    LogHelper.log(TAG, "onUserInit")
    val cc = MLComponentCenter
    // With no app component this sets user to null and the next line starts nothing.
    cc.user = cc.app?.initUserComponent(userInfo)
    cc.user?.startService()
}

fun onMeetingInit(meetingInfo: MeetingInfo) {
    LogHelper.log(TAG, "onMeetingInit")
    LogHelper.log(TAG, "=============== ${meetingInfo.meetingId} meeting start ===============")
    val cc = MLComponentCenter
    if(cc.user == null){
        throw IllegalStateException("user component should be initial")
    }
    cc.meeting = cc.user!!.initMeetingComponent(meetingInfo)
    cc.meeting!!.startService()

}

fun onMeetingDeInit(err: Int) {
    val cc = MLComponentCenter
    LogHelper.log(TAG, "onMeetingDeInit error: $err")
    LogHelper.log(TAG, "=============== ${cc.meeting?.meetingInfo?.meetingId?:""} meeting end ===============")
    cc.meeting?.stopService(err)
    cc.meeting = null

}

fun onUserDeInit(err: Int) {
    LogHelper.log(TAG, "onUserDeInit error: $err")
    val cc = MLComponentCenter
    if(cc.meeting != null){
        onMeetingDeInit(err)
    }
    cc.user?.stopService(err)
    cc.user = null
}
