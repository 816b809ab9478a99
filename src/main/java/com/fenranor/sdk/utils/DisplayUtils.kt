package com.fenranor.sdk.utils

import android.content.Context
import androidx.annotation.DimenRes

/**
 * getDimensionPixelSize rounds to whole pixels, so the result never has a fraction.
 */
fun Context.dimenToFloat(@DimenRes resource: Int): Float {
    val dimenValue = resources.getDimensionPixelSize(resource)
    return dimenValue.toFloat()
}
