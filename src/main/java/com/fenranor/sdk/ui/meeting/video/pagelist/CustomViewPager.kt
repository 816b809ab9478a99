/*
 * A ViewPager whose swiping can be switched off: while disabled it neither intercepts nor handles
 * touches.
 */
package com.fenranor.sdk.ui.meeting.video.pagelist

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.jvm.JvmOverloads

class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    private var isScrollEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return isScrollEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // While disabled this returns true, so the event counts as consumed and is not passed back
        // to parent views.
        return !isScrollEnabled || super.onTouchEvent(ev)
    }

    fun setScrollEnabled(enable: Boolean) {
        isScrollEnabled = enable
    }
}
