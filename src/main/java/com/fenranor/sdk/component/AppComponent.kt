/*
 * App-wide component holding app info and network state; its only service is NetInfoService,
 * started through BaseComponent, and it creates the user component.
 */
package com.fenranor.sdk.component

import app.util.LogHelper
import com.fenranor.sdk.model.app.AppInfo
import com.fenranor.sdk.model.net.NetInfo
import com.fenranor.sdk.model.user.UserInfo
import com.fenranor.sdk.service.IService
import com.fenranor.sdk.service.app.NetInfoService

class AppComponent(val appInfo: AppInfo) : BaseComponent() {
    val netInfo = NetInfo()

    internal val services = arrayListOf(
        NetInfoService(appInfo, appInfo.mExecutorService, appInfo.mWorkerExecutorService)
    )

    override val service: List<IService>
        get() = services

    /**
     * Returns a new UserComponent on each call; the caller stores and starts it.
     */
    fun initUserComponent(userInfo: UserInfo): UserComponent {
        LogHelper.log("AppComponent", "onUserLogin")

        return UserComponent(userInfo)
    }
}
