/*
 * Contract for presenters that get attached to and detached from a view of type T.
 */
package com.fenranor.sdk.ui

interface IPresenter<T : IView> {
	fun onAttach(view: T)
	fun onDetach(view: T)
}
