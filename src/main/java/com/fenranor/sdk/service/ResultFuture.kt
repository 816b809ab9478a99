/*
 * Posts a task to an Android Handler once, at construction, and exposes its result as a Future. A
 * one-count latch is released either when the task finishes or when cancel is called. Both get
 * overloads wait on that latch before checking the cancelled flag and reading the result.
 */
package com.fenranor.sdk.service

import android.os.Handler
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ResultFuture<T>(
    private val handler: Handler,
    callable: Callable<T>,
    delayTime: Long = 0,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS
) : Future<T> {


    private val lock = CountDownLatch(1)
    private var cancelled = false

    private var result: T? = null;
    private val callback: () -> Unit = {
        result = callable()
        lock.countDown()
    }

    // Single instance so that cancel() removes the same runnable that was posted
    private val runnable = Runnable { callback() }

    init {
        if (delayTime == 0L) {
            handler.post(runnable)
        } else {
            // Converts any unit to milliseconds for postDelayed; for example, 2 SECONDS becomes
            // 2000.
            val delayMilliSeconds = timeUnit.toMillis(delayTime)
            handler.postDelayed(runnable, delayMilliSeconds)
        }
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        // Removes the runnable if it has not run yet. The latch is released anyway, so blocked get
        // calls wake up and throw CancellationException.
        handler.removeCallbacks(runnable)
        cancelled = true
        lock.countDown()
        return true
    }

    override fun isCancelled(): Boolean {
        return cancelled
    }

    override fun get(): T {
        lock.await()
        if (cancelled) throw CancellationException()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    override fun get(timeout: Long, unit: TimeUnit?): T {
        if (!lock.await(timeout, unit)) {
            throw TimeoutException()
        }
        if (cancelled) throw CancellationException()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    override fun isDone(): Boolean {
        return lock.count == 0L
    }
}
