/*
 * Holds one deferred role callback. A build method stores a Runnable, and run executes it later.
 */
package com.fenranor.sdk.engine.meeting

import app.util.LogHelper
import java.util.ArrayList

/**
 * 统一处理listener的回调
 */
class ListenerEventRunnable {

    private var mListener: IMeetingEngine.IRoleObserver? = null
    private var mTargetRunnable: Runnable? = null

    /**
     * The listener is read when the Runnable runs, not when it is built. With no listener set,
     * only the log line appears. Each build replaces the Runnable stored before it.
     */
    fun buildOnPermissionUpdateRunnable(uuid: String, permissions: ArrayList<String>) {
        mTargetRunnable = Runnable {
            mListener?.onPermissionUpdate(uuid, permissions)
            LogHelper.info(
                "MeetingEngine",
                "buildOnPermissionUpdateRunnable onPermissionUpdate uuid :$uuid permissions: ${permissions.toString()}"
            )
        }
    }

    fun run() {
        mTargetRunnable?.run()
    }

    fun setRoleEventListener(l: IMeetingEngine.IRoleObserver) {
        mListener = l
    }
}
