/*
 * Per-meeting component that owns fresh configuration objects for one meeting and the four
 * reactive services bound to it. The same selfConfig instance is shared by the desktop publish and
 * meeting services, and every service receives the app's two executor services. It can be built
 * only after the app component exists, because appInfo is read from MLComponentCenter during
 * construction.
 */
package com.fenranor.sdk.component

import com.fenranor.sdk.model.app.AppInfo
import com.fenranor.sdk.model.meeting.DesktopPublishInfo
import com.fenranor.sdk.model.meeting.DesktopSubscribeInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingViewConfig
import com.fenranor.sdk.model.meeting.ToolbarConfig
import com.fenranor.sdk.model.meeting.VideoSettingInfo
import com.fenranor.sdk.model.user.SelfConfig
import com.fenranor.sdk.service.IService
import com.fenranor.sdk.service.ReactiveService
import com.fenranor.sdk.service.meeting.KeepAliveService
import com.fenranor.sdk.service.meeting.MeetingService
import com.fenranor.sdk.service.meeting.desktopPublish.DesktopPublishServiceImpl
import com.fenranor.sdk.service.network.NetworkQualityService

class MeetingComponent(val meetingInfo: MeetingInfo) : BaseComponent() {
    val selfConfig = SelfConfig()
    val toolbarConfig = ToolbarConfig()
    val meetingViewConfig = MeetingViewConfig()
    val desktopPublishInfo = DesktopPublishInfo()
    val desktopSubscribeInfo = DesktopSubscribeInfo()
    val videoSettingInfo = VideoSettingInfo()

    /**
     * Throws NullPointerException when no app component is registered; it is declared before
     * services because property initializers run top to bottom, so services read it only after it
     * is set.
     */
    private val appInfo: AppInfo =
        MLComponentCenter.app?.appInfo ?: throw NullPointerException()
    /**
     * Start order comes from each service's priority(); list order only settles ties.
     */
    val services: ArrayList<ReactiveService> = arrayListOf(
        KeepAliveService(
            appInfo.context,
            appInfo, appInfo.mExecutorService, appInfo.mWorkerExecutorService
        ),
        DesktopPublishServiceImpl(
            appInfo.context,
            appInfo,
            meetingInfo,
            selfConfig,
            appInfo.mExecutorService,
            appInfo.mWorkerExecutorService
        ),
        NetworkQualityService(
            meetingInfo, appInfo.mExecutorService, appInfo.mWorkerExecutorService
        ),
        MeetingService(
            appInfo.context, appInfo, meetingInfo, selfConfig, appInfo.mExecutorService, appInfo.mWorkerExecutorService
        )
    )

    /**
     * Returns the list itself, so later start and stop calls see any changes to services.
     */
    override val service: List<IService>
        get() = services

}
