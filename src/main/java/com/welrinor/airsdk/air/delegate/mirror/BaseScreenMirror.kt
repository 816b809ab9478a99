/*
 * Base for mirror delegates; it holds the caller's listener and the shared ScreenMirrorManager and
 * routes start and stop by connection. Without an air connection, calls go to the manager, and
 * mirrorListener relays the manager's events to the caller's listener. With one, startScreenMirror
 * hands the projection result to MaxApiEngine and calls the subclass's startMirror. Subclasses
 * supply startMirror and isMirroring.
 */
package com.welrinor.airsdk.air.delegate.mirror

import android.content.Context
import android.content.Intent
import com.evrebex.synevel.screensharesdk.MirrorManager
import com.evrebex.synevel.screensharesdk.ScreenMirrorManager
import com.evrebex.synevel.screensharesdk.ScreenShare
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.welrinor.airsdk.ScreenSdk
import altalor.com.fenranor.maxme.MaxApiEngine

abstract class BaseScreenMirror : IMirror {
    var listener: IMirror.MirrorListener? = null

    val screenMirror: ScreenMirrorManager = ScreenShare.getInstance().getScreenMirrorManager()

    /**
     * Relays each manager event to whatever listener is current when it fires, so replacing the
     * listener takes effect without re-registering.
     */
    private val mirrorListener: MirrorManager.Listener = object : MirrorManager.Listener {
        override fun onExit() {
            listener?.onSelfExit()
        }

        // Logged and passed on, so a server exit on this path reaches the listener.
        override fun onMirrorExitByServer() {
            RLog.i(TAG, "onMirrorExitByServer")
            listener?.onMirrorExitByServer()
        }

        override fun onRequestDenied() {
            listener?.onRequestDenied()
        }

        override fun onSessionAuditError() {
            listener?.onSessionAuditError()
        }

        override fun onError(msg: String?, errorCode: Int) {
            super.onError(msg, errorCode)
            // Message and code are joined into one string; for example msg "busy" with code 3
            // becomes "busy errorCode: 3".
            listener?.onError("$msg errorCode: $errorCode")
        }

        override fun onSuccess() {
            listener?.onSuccess()
        }
    }

    override fun addMirrorListener(listener: IMirror.MirrorListener?) {
        // The manager listener is added on every call, while the caller's listener replaces the
        // previous one.
        screenMirror.addListener(mirrorListener)
        this.listener = listener
    }

    abstract override fun isMirroring(): Boolean

    open fun getScreenManager(): ScreenMirrorManager {
        return screenMirror
    }

    override fun startScreenMirror(context: Context?, code: Int, resultData: Intent) {
        if (!ScreenSdk.getConnectDelegate().isConnectToAir()) {
            screenMirror.startScreenMirror(context, code, resultData)
        } else {
            // The projection result is set on the engine before startMirror runs.
            MaxApiEngine.setMediaProjectionPermissionResultData(resultData)
            startMirror(code, resultData)
        }
    }

    abstract fun startMirror(code: Int, resultData: Intent)

    /**
     * 命令服务停止屏幕镜像
     */
    override fun stopMirror() {
        // In connected mode this does nothing; subclasses handle that path.
        if (!ScreenSdk.getConnectDelegate().isConnectToAir()) {
            screenMirror.stopMirror()
        }
    }

    companion object {
        private var TAG = BaseScreenMirror::class.java.simpleName
    }
}
