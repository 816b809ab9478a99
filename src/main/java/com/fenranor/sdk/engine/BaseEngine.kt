/*
 * Gives engine subclasses two executors, a service thread and a worker thread, and submits
 * Runnable or Callable work onto either one, returning the Future.
 */
package com.fenranor.sdk.engine

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService

open class BaseEngine(val serviceThread: ScheduledExecutorService, val workerThread: ScheduledExecutorService) {
    /**
     * An exception thrown by the task is captured in the returned Future and rethrown from get,
     * not raised at this call.
     */
    fun runOnServiceThread(runnable: Runnable) : Future<*> {
        return serviceThread.submit(runnable)
    }

    fun runOnWorkerThread(runnable: Runnable) : Future<*> {
        return workerThread.submit(runnable)
    }

    fun <T>runOnServiceThread(callable: Callable<T>) : Future<T> {
        return serviceThread.submit(callable)
    }

    fun <T>runOnWorkerThread(callable: Callable<T>) : Future<T> {
        return workerThread.submit(callable)
    }
}
