package com.fenranor.sdk.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.WindowManager

object NavigationUtils {
    fun hasNavigationBar(activity: Activity): Boolean = getNavigationBarCurrentHeight(activity) > 0

    /** Height of the navigation bar now shown: the display less the visible frame below it. */
    fun getNavigationBarCurrentHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val bounds: Rect = windowManager.currentWindowMetrics.bounds
        val insets = windowManager.currentWindowMetrics.windowInsets
            .getInsets(android.view.WindowInsets.Type.navigationBars())
        return if (bounds.height() > bounds.width()) insets.bottom else insets.right
    }
}
