/*
 * Reads screen and resource sizes in pixels from a context. System bar heights are looked up by
 * name among the platform's dimen resources. dp2px multiplies by the display density.
 */
package com.fenranor.sdk.utils

import android.content.Context
import androidx.annotation.DimenRes

/**
 * getDimensionPixelSize gives a whole number of pixels, so the float never has a fraction.
 */
fun Context.dimenToFloat(@DimenRes resource: Int): Float {
    val dimenValue = resources.getDimensionPixelSize(resource)
    return dimenValue.toFloat()
}

object DisplayUtils {
    /**
     * Example: density 2.0 turns 16 dp into 32 px.
     */
    fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    fun getStatusBarHeight(context: Context): Int = systemDimen(context, "status_bar_height")

    fun getNavigationBarHeight(context: Context): Int = systemDimen(context, "navigation_bar_height")

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun hasNavigationBar(context: Context): Boolean = NavigationUtils.getNavigationBarCurrentHeight(context) > 0

    /** Screen height without the navigation bar. */
    fun rejectedNavHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * getIdentifier returns 0 when no such resource exists, so a missing name gives a height of 0.
     */
    private fun systemDimen(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
