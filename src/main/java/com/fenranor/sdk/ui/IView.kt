package com.fenranor.sdk.ui

import android.content.Context

interface IView {
	val context: Context
	/**
	 * Default does nothing; views override only to handle key codes.
	 */
	fun sendKeyEvent(keycode: Int) {}

	interface IProvider<V : IView> {
		val view: V
	}
}
