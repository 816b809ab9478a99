/*
 * Starts a component's services in ascending priority() order and stops them in exactly the
 * reverse order, passing each the exit code.
 */
package com.fenranor.sdk.component

import app.util.LogHelper
import com.fenranor.sdk.service.IService

abstract class BaseComponent {
    companion object {
        private const val TAG = "BaseComponent"
    }

    fun startService() {
        service.sortedBy { it.priority() }
            .forEach {
                LogHelper.log(TAG, "will start: $it")
                it.onStart()
            }
    }

    /**
     * Example: priorities 1, 2, 3 start as 1, 2, 3 and stop as 3, 2, 1.
     */
    fun stopService(exitCode: Int) {
        service.sortedBy { it.priority() }
            .reversed()
            .forEach {
                LogHelper.log(TAG, "will stop with err $exitCode: $it")
                it.onStop(exitCode)
            }
    }

    abstract val service: List<IService>
}
