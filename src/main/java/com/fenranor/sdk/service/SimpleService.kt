/*
 * Base service that guards start and stop with a running flag and forwards all thread scheduling
 * to a ThreadRunner built from the same two executors. onStart runs willResumed then onResumed
 * only when not already running. onStop runs willPaused then onPaused only when running, so
 * repeated calls just log. Subclasses implement onResumed and onPaused and may override the will
 * hooks, as ReactiveService does.
 */
package com.fenranor.sdk.service

import app.util.LogHelper
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

abstract class SimpleService(
    private val serviceThread: ScheduledExecutorService,
    private val workerThread: ScheduledExecutorService
) : IService, IThreadRunner {

    private val threadRunner = ThreadRunner(serviceThread, workerThread)
    private val mIsRunning = AtomicBoolean(false)

    override fun isRunning(): Boolean {
        return mIsRunning.get()
    }

    override fun onStart() {
        LogHelper.info(TAG, "onStart isRunning = ${mIsRunning.get()}, $this")
        if (!mIsRunning.get()) {
            LogHelper.info(TAG, "willResume, $this")
            // The flag is set before the hooks run, so isRunning already reports true inside
            // willResumed and onResumed.
            mIsRunning.set(true)
            willResumed()
            onResumed()
        }
    }

    open internal fun willResumed() {}

    abstract internal fun onResumed()

    override fun onStop(exitCode: Int) {
        LogHelper.info(TAG, "onStop isRunning = ${mIsRunning.get()}, $this")
        if (mIsRunning.get()) {
            // Cleared first, so isRunning reports false inside willPaused and onPaused.
            mIsRunning.set(false)
            willPaused(exitCode)
            LogHelper.info(TAG, "onPause, $this")
            onPaused(exitCode)
        }
    }

    open internal fun willPaused(exitCode: Int) {}

    abstract internal fun onPaused(exitCode: Int)

    override fun <T> runOnUIThread(callable: Callable<T>): Future<T> =
        threadRunner.runOnUIThread(callable)

    override fun <T> runOnUIThread(
        callable: Callable<T>,
        delayTime: Long,
        timeUnit: TimeUnit
    ): Future<T> = threadRunner.runOnUIThread(
        callable, delayTime, timeUnit
    )

    override fun <T> runOnServiceThread(callable: Callable<T>): Future<T>? =
        threadRunner.runOnServiceThread(callable)

    override fun <T> runOnWorkerThread(callable: Callable<T>): Future<T>? {
        return threadRunner.runOnWorkerThread(callable)
    }

    companion object {
        private const val TAG = "SimpleService"
    }
}
