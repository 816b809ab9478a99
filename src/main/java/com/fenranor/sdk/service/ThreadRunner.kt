/*
 * Implements IThreadRunner with three targets: a Handler on the main looper, wrapped in
 * ResultFuture, and the two executors passed in. UI calls always return a Future. Executor
 * submissions return null when the executor rejects the task, which is logged rather than thrown.
 */
package com.fenranor.sdk.service

import android.os.Handler
import android.os.Looper
import app.util.LogHelper
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class ThreadRunner(
    private val serviceThread: ScheduledExecutorService,
    private val workerThread: ScheduledExecutorService
) : IThreadRunner {

    companion object {
        private const val TAG = "ThreadRunner"
    }

    /**
     * Bound to the main looper, so every UI task runs on the Android main thread whichever thread
     * calls.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun <T> runOnUIThread(callable: Callable<T>): Future<T> {
        return ResultFuture(mainHandler, callable)
    }

    override fun <T> runOnServiceThread(callable: Callable<T>): Future<T>? {
        var future: Future<T>? = null
        try {
            future = serviceThread.submit(callable)
        } catch (error: RejectedExecutionException) {
            LogHelper.error(TAG, "service thread rejected: ${error.message}")
        }
        return future
    }

    override fun <T> runOnWorkerThread(callable: Callable<T>): Future<T>? {
        var future: Future<T>? = null
        try {
            future = workerThread.submit(callable)
        } catch (error: RejectedExecutionException) {
            LogHelper.error(TAG, "worker thread rejected: ${error.message}")
        }
        return future
    }

    override fun <T> runOnUIThread(callable: Callable<T>, delayTime: Long, timeUnit: TimeUnit): Future<T> {
        return ResultFuture(mainHandler, callable, delayTime, timeUnit)
    }
}
