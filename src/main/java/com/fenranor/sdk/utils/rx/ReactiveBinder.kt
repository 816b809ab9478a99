/*
 * Implements the binder by collecting subscriptions into one CompositeDisposable that exists only
 * between init and unbind. Each addBinder overload subscribes at once and adds the returned
 * Disposable to that container. Without init, the safe call skips its argument, so no subscription
 * is made and UnsupportedOperationException is thrown.
 */
package com.fenranor.sdk.utils.rx

import android.util.Log
import app.util.LogHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class ReactiveBinder : IReactiveBinder {
    companion object {
        private const val TAG = "ReactiveBinder"
    }

    /**
     * Null before init and after unbind, and non-null only while bindings may be added.
     */
    private var mDisposable: CompositeDisposable? = null

    override fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit
    ) {
        mDisposable?.add(observable.subscribe({
            onNext(it)
        }, {
            // This overload supplies its own error handler that only logs the stack trace, so a
            // stream error ends the subscription without reaching the caller.
            LogHelper.e(TAG, Log.getStackTraceString(it))
        })) ?: throw UnsupportedOperationException("需要在init之后开始执行绑定")
    }

    override fun init() {
        // Repeated calls keep the existing container and its subscriptions.
        if (mDisposable == null)
            mDisposable = CompositeDisposable()
    }

    override fun unbind() {
        mDisposable?.let {
            // clear disposes the current subscriptions, and dispose marks the container itself.
            // Dropping the reference then forces another init before any further binding.
            it.clear()
            it.dispose()
            mDisposable = null
        }
    }

    override fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        mDisposable?.add(observable.subscribe({
            onNext(it)
        }, {
            onError(it)
        })) ?: throw UnsupportedOperationException("需要在init之后开始执行绑定")
    }

    override fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit
    ) {
        mDisposable?.add(observable.subscribe({
            onNext(it)
        }, {
            onError(it)
        }, {
            onComplete()
        })) ?: throw UnsupportedOperationException("需要在init之后开始执行绑定")
    }

    override fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit,
        onSubscribe: (Disposable) -> Unit
    ) {
        mDisposable?.add(observable.subscribe({
            onNext(it)
        }, {
            onError(it)
        }, {
            onComplete()
        }, {
            onSubscribe(it)
        })) ?: throw UnsupportedOperationException("需要在init之后开始执行绑定")
    }
}
