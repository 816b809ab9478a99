/*
 * Builds scheduled thread pools that send task failures to crash callbacks you can set, and wraps
 * those pools as RxJava Schedulers. Each instance lazily creates a one-thread service pool and a
 * worker pool sized to the CPU count, and each scheduler creates its pool when first accessed. A
 * throwable that escapes a pool thread and a failure caught inside a task's Future both reach the
 * same handler. That handler reads the companion's callback at failure time, so callbacks can be
 * set after the pools exist. Rejected tasks are logged and dropped.
 */
package com.fenranor.sdk.utils

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import app.util.LogHelper

class ThreadPoolFactory {
    companion object {
        /**
         * This callback is shared by all instances because it lives in the companion. It is looked
         * up at each failure, so a later assignment still takes effect, and null drops the failure
         * silently.
         */
        var workerCrashHandler: ((Throwable) -> Unit)? = null

        var serviceCrashHandler: ((Throwable) -> Unit)? = null
    }

    class MyThreadFactory(prefix: String, private val exceptionHandler: ((Throwable) -> Unit)? = null) :
        ThreadFactory {
        companion object {
            /**
             * All factories share this counter, so each pool gets a distinct number in its thread
             * names, e.g. "MyThreadPool-1-service-1", then "MyThreadPool-2-worker-1".
             */
            private val poolNumber = AtomicInteger(1)
        }

        private val group: ThreadGroup
        private val threadNumber = AtomicInteger(1)
        private val namePrefix: String

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
            namePrefix = "MyThreadPool-" + poolNumber.getAndIncrement() + "-" + prefix + "-"
        }

        override fun newThread(r: Runnable): Thread {
            // A stack size of 0 lets the JVM use its default stack size.
            val t = Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0)
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset to keep pool threads non-daemon at normal priority whoever triggers their
            // creation.
            if (t.isDaemon)
                t.isDaemon = false
            if (t.priority != Thread.NORM_PRIORITY)
                t.priority = Thread.NORM_PRIORITY
            t.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, throwable ->
                if (null != exceptionHandler){
                    exceptionHandler.invoke(throwable)
                }
            }
            return t
        }
    }

    class MyScheduleThreadPoolExecutor(
        corePoolSize: Int,
        name: String,
        var exceptionHandler: ((Throwable) -> Unit)? = null
    ) :
        ScheduledThreadPoolExecutor(corePoolSize, MyThreadFactory(name, exceptionHandler)) {
        init {
            // A rejected task, e.g. one submitted after shutdown, is only logged, so the caller
            // gets no RejectedExecutionException and the task never runs.
            super.setRejectedExecutionHandler { r, executor ->
                LogHelper.log("ignore rejected exception: Task + $r  rejected from $executor")
            }
        }

        override fun afterExecute(r: Runnable?, t: Throwable?) {
            super.afterExecute(r, t)
            var localT = t
            // Tasks submitted to this executor are wrapped in Futures that capture their
            // exceptions, so t arrives null. Calling get() on a finished Future unwraps the
            // failure without blocking. Periodic tasks are not done after a normal run, so they
            // are skipped.
            if (localT == null && r is Future<*>) {
                try {
                    if (r.isDone) {
                        r.get()
                    }
                } catch (ce: CancellationException) {
                    localT = ce
                } catch (ee: ExecutionException) {
                    localT = ee.cause
                } catch (ie: InterruptedException) {
                    // The interrupt flag is restored and nothing is reported.
                    Thread.currentThread().interrupt()
                }
            }
            localT?.also { exceptionHandler?.invoke(it) }
        }
    }

    class MyScheduler(private val mExecutorService: ScheduledExecutorService) :
        Scheduler() {

        override fun createWorker(): Worker {
            return object : Worker() {
                private val mCompositeDisposable = CompositeDisposable()

                override fun dispose() {
                    mCompositeDisposable.dispose()
                }

                override fun isDisposed(): Boolean {
                    return mCompositeDisposable.isDisposed
                }

                /**
                 * The disposable is added before scheduling, so a worker that is already disposed
                 * disposes it at once. Any dispose that happens before future is assigned is
                 * caught by the check below.
                 */
                override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
                    val disposable = object : Disposable {

                        @Volatile
                        var future: Future<*>? = null

                        @Volatile
                        private var mIsDisposed = false

                        override fun dispose() {
                            if (!mIsDisposed) {
                                mIsDisposed = true
                                future?.cancel(true)
                            }
                        }

                        override fun isDisposed() = mIsDisposed

                    }
                    mCompositeDisposable.add(disposable)
                    disposable.future = mExecutorService.schedule(Runnable {
                        try {
                            run.run()
                        } finally {
                            // delete removes the finished task without disposing it, which keeps
                            // the composite from growing.
                            mCompositeDisposable.delete(disposable)
                        }
                    }, delay, unit)
                    if (disposable.isDisposed) {
                        disposable.future?.cancel(true)
                    }
                    return disposable
                }

            }
        }
    }

    val serviceExecutorService: ScheduledExecutorService by lazy {
        MyScheduleThreadPoolExecutor(1, "service") { serviceCrashHandler?.invoke(it) }
    }

    val workerExecutorService: ScheduledExecutorService by lazy {
        // The core size is taken once, at first access, e.g. 8 threads on an 8-core device.
        MyScheduleThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), "worker"){ workerCrashHandler?.invoke(it) }
    }


    val serviceScheduler: Scheduler by lazy {
        MyScheduler(serviceExecutorService)
    }

    val workerScheduler: Scheduler by lazy {
        MyScheduler(workerExecutorService)
    }

}
