package com.fenranor.sdk.ui;

import android.content.Context;

/**
 * Java, so that the getContext() a Fragment, View or Dialog already has implements it, while
 * Kotlin still reads it as view.context.
 */
public interface IView {
	Context getContext();

	/**
	 * Default does nothing; views override only to handle key codes.
	 */
	default void sendKeyEvent(int keycode) {
	}

	interface IProvider<V extends IView> {
		V getView();
	}
}
