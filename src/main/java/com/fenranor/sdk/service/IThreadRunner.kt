/*
 * Runs a task on the UI, service or worker thread and returns a Future; the service and worker
 * variants may return null.
 */
package com.fenranor.sdk.service

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

interface IThreadRunner {
    fun <T> runOnUIThread(callable: Callable<T>): Future<T>
    fun <T> runOnUIThread(callable: Callable<T>, delayTime: Long, timeUnit: TimeUnit): Future<T>
    fun <T> runOnServiceThread(callable: Callable<T>): Future<T>?
    fun <T> runOnWorkerThread(callable: Callable<T>): Future<T>?
}
