/*
 * Presenter base that ties its reactive subscriptions to the attach and detach cycle of a view.
 * Every binding call is forwarded to one private ReactiveBinder, so all subscriptions share that
 * state. onAttach runs init() and then the subclass hook onBind, and onDetach runs unbind() and
 * then onUnbind. Subclasses should therefore add their bindings inside onBind, after the binder
 * has been set up.
 */
package com.fenranor.sdk.ui

import app.util.LogHelper

import com.fenranor.sdk.utils.rx.IReactiveBinder
import com.fenranor.sdk.utils.rx.ReactiveBinder

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

abstract class ReactivePresenter<T : IView> : IPresenter<T>, IReactiveBinder {

	companion object {
		private const val TAG = "ReactivePresenter"
	}

	private val binder = ReactiveBinder()

	/**
	 * init() runs before onBind so that bindings added in onBind go to a binder that has already
	 * been set up.
	 */
	override fun onAttach(view: T) {
		LogHelper.info(TAG, "$this is attached to $view")
		init()
		onBind(view)
	}

	/**
	 * unbind() runs before onUnbind, so the subclass hook sees the binder already released.
	 */
	override fun onDetach(view: T) {
		LogHelper.info(TAG, "$this is detach")
		unbind()
		onUnbind(view)
	}

	/**
	 * The type parameter T here belongs to the method and is unrelated to the class's view type T.
	 */
	override fun <T> addBinder(observable: Observable<T>, onNext: (T) -> Unit) {
		return binder.addBinder(observable, onNext)
	}

	override fun <T> addBinder(
		observable: Observable<T>,
		onNext: (T) -> Unit,
		onError: (Throwable) -> Unit
	) {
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

	/**
	 * The same binding as addBinder(observable, onNext), written on the observable.
	 */
	@JvmName("addBinderOn")
	fun <T> Observable<T>.addBinder(onNext: (T) -> Unit) {
		binder.addBinder(this, onNext)
	}

	override fun init() {
		binder.init()
	}

	abstract fun onBind(view: T)
	abstract fun onUnbind(view: T)

	override fun unbind() {
		binder.unbind()
	}
}
