package com.fenranor.sdk.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object NavigationUtils {
    fun hasNavigationBar(activity: Activity): Boolean = getNavigationBarCurrentHeight(activity) > 0

    /** Height of the navigation bar now shown: what the whole display has beyond the app's area. */
    fun getNavigationBarCurrentHeight(context: Context): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val real = Point()
        val app = Point()
        display.getRealSize(real)
        display.getSize(app)
        return if (real.y > app.y) real.y - app.y else real.x - app.x
    }
}
