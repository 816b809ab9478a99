/*
 * Ties one ReactiveBinder to the service lifecycle. When the service resumes, the binder is
 * initialised, and when it pauses, the binder is unbound. Every addBinder overload and init/unbind
 * forward to that single binder. Subclasses register observables through addBinder and rely on
 * SimpleService's start/stop sequence to drive the binder.
 */
package com.fenranor.sdk.service

import com.fenranor.sdk.utils.rx.IReactiveBinder
import com.fenranor.sdk.utils.rx.ReactiveBinder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.ScheduledExecutorService

abstract class ReactiveService(
    serviceThread: ScheduledExecutorService,
    workerThread: ScheduledExecutorService
) : SimpleService(serviceThread, workerThread), IReactiveBinder {

    private val binder = ReactiveBinder()

    /**
     * Runs during onStop after the running flag is cleared and before onPaused, so bindings are
     * released before the subclass's pause logic runs.
     */
    override fun willPaused(exitCode: Int) {
        super.willPaused(exitCode)
        unbind()
    }

    override fun willResumed() {
        super.willResumed()
        init()
    }

    override fun <T> addBinder(observable: Observable<T>, onNext: (T) -> Unit) {
        binder.addBinder(observable, onNext)
    }

    override fun <T> addBinder(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        binder.addBinder(observable, onNext, onError)
    }

    override fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit
    ) {
        binder.addBinder(observable, onNext, onError, onComplete)
    }

    override fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit,
        onSubscribe: (Disposable) -> Unit
    ) {
        binder.addBinder(observable, onNext, onError, onComplete, onSubscribe)
    }

    override fun init() {
        binder.init()
    }

    override fun unbind() {
        binder.unbind()
    }
}
