package com.fenranor.sdk.utils.statusbar

import android.view.View
import android.view.Window

object StatusBarUtils {
    /** Dark status-bar icons, for a light background. */
    fun setStatusBarDarkMode(window: Window) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** Light status-bar icons, for a dark background. */
    fun setStatusBarLightMode(window: Window) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
