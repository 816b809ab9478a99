/*
 * Ties a network-state broadcast receiver to the service lifecycle, so it hears
 * connectivity-change broadcasts on the app context from onResumed until onPaused.
 */
package com.fenranor.sdk.service.app

import android.content.IntentFilter
import android.net.ConnectivityManager
import app.util.LogHelper
import com.fenranor.sdk.model.app.AppInfo
import com.fenranor.sdk.service.ReactiveService
import com.fenranor.sdk.utils.MLNetWorkStateReceiver
import java.util.concurrent.ScheduledExecutorService

internal class NetInfoService(private val appInfo: AppInfo, serviceThread: ScheduledExecutorService,
                               workerThread: ScheduledExecutorService) : ReactiveService(serviceThread, workerThread) {
    companion object {
        private const val TAG = "NetInfoService"
    }

    /**
     * One receiver instance is kept, so the object that onResumed registers is the same one
     * onPaused unregisters.
     */
    private val mReceiver = MLNetWorkStateReceiver()

    override fun onPaused(exitCode: Int) {
        LogHelper.log(TAG, "onPaused exitCode: $exitCode")
        // Android throws if the receiver is not registered, so each pause must follow a resume.
        appInfo.context.unregisterReceiver(mReceiver)
    }

    override fun onResumed() {
        LogHelper.log(TAG, "onResumed")
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        appInfo.context.registerReceiver(mReceiver, filter)
    }
}
