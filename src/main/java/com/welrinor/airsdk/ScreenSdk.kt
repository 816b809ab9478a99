/*
 * Static entry point that stores the application context, returns the AirServer builder, exposes
 * the connect and mirror delegates and tears everything down. Only with() assigns the lateinit
 * context, so reading it before with() runs throws.
 */
package com.welrinor.airsdk

import android.annotation.SuppressLint
import android.content.Context

import com.welrinor.airsdk.air.callback.AirConnectListener

import com.evrebex.synevel.screensharesdk.ScreenShare
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.welrinor.airsdk.air.AirServer
import com.welrinor.airsdk.air.delegate.DelegateManager
import com.welrinor.airsdk.air.delegate.connect.AirConnect
import com.welrinor.airsdk.air.delegate.mirror.AirMirror
import com.welrinor.airsdk.air.delegate.mirror.IMirror
import com.welrinor.airsdk.air.delegate.room.RoomDelegate
import com.welrinor.airsdk.utils.releaseScope

import com.welrinor.airsdk.air.delegate.connect.ConnectCallbacks

@SuppressLint("StaticFieldLeak")
object ScreenSdk {
    private const val TAG = "ScreenSdk"
    internal lateinit var context: Context

    @JvmStatic
    fun with(context: Context): AirServer.Builder {
        // Holds the application context, not the caller's, so a passed Activity is not kept alive
        // by this singleton.
        this.context = context.applicationContext
        return AirServer.instance.config(context)
    }

    @JvmStatic
    fun getConnectDelegate(): ConnectCallbacks = DelegateManager[AirConnect::class.java]

    @JvmStatic
    fun getMirrorDelegate(): IMirror = DelegateManager[AirMirror::class.java]

    @JvmStatic
    fun isConnectToAirServer() = AirServer.instance.isConnectedServer

    /**
     * Disconnects and leaves the room through the delegates before DelegateManager.release() runs,
     * then releases AirServer and ScreenShare last.
     */
    @JvmStatic
    fun release() {
        RLog.i(TAG, "release: ")
        releaseScope()
        getConnectDelegate().disconnect()
        RoomDelegate.leaveRoom()
        DelegateManager.release()
        AirServer.instance.release()
        ScreenShare.getInstance().destroy()
    }

    fun setConnectListener(iConnectListener: AirConnectListener) {
        AirServer.instance.addConnectListener(iConnectListener)
    }
}
