/*
 * Screen measurements in pixels: the status bar height comes from the system's own dimension
 * resource, and the width and height come from a context's display metrics.
 */
package com.fenranor.sdk.ui.utils

import android.content.Context
import android.content.res.Resources

object ScreenUtils {
    @JvmStatic
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // An id of 0 means the platform has no such resource, so the height is reported as 0.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
