/*
 * Declares a contract for tying RxJava Observable subscriptions to a lifecycle. init prepares the
 * holder, each addBinder overload subscribes with more callbacks than the last, and unbind ends
 * everything added.
 */
package com.fenranor.sdk.utils.rx

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

interface IReactiveBinder {
    fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit
    )

    fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    )

    fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit
    )

    fun <T> addBinder(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit,
        onSubscribe: (Disposable) -> Unit
    )

    fun init()
    /**
     * Ends every subscription added since the last init.
     */
    fun unbind()
}
