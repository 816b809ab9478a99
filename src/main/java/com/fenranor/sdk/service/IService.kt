/*
 * Lifecycle contract: start, stop with an exit code, running state, and a priority.
 */
package com.fenranor.sdk.service

interface IService {
    fun onStart()
    fun onStop(exitCode: Int)
    fun isRunning(): Boolean
    fun priority() = ServicePriorityLevelNormal
}
