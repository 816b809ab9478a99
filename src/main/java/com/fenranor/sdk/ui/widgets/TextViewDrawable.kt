/*
 * Shrinks a text view's compound drawables to the compoundDrawableWidth and compoundDrawableHeight
 * attributes while keeping each drawable's aspect ratio. Each constructor reads both sizes once.
 * If either size is positive, the current bounds of every non-null drawable are reduced and then
 * set back on the view. Drawables are only ever made smaller, never larger, and drawables set
 * after construction are not resized.
 */
package com.fenranor.sdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.fenranor.sdk.R
import kotlin.math.roundToInt

/**
 * 可以用于更改drawable大小, 通过[styleable.TextViewDrawable_compoundDrawableWidth]和[styleable.TextViewDrawable_compoundDrawableHeight]
 * 可以用于配置matchParent + wrapContent时能够全品类设置drawable大小的问题
 *
 * 类似这样
 * ```xml
 * <com.fenranor.sdk.ui.widgets.TextViewDrawable
 *             android:id="@+id/reminderLocalMicTV"
 *             app:compoundDrawableHeight="14dp"
 *             app:compoundDrawableWidth="18dp"
 *             android:layout_width="wrap_content"
 *             android:layout_height="wrap_content"
 *             android:drawableLeft="@mipmap/ic_unmute_microphone"
 *             android:drawableTint="@color/white"
 *             android:drawablePadding="8dp"
 *             android:lines="2"
 *             android:letterSpacing="0.05"
 *             android:textColor="@color/white"
 *             android:textSize="12sp" />
 * ```
 *
 */
class TextViewDrawable : AppCompatTextView {
    /**
     * Holds -1 when the attribute is missing, because that is the default passed to
     * getDimensionPixelSize. Values of zero or below disable the limit.
     */
    private var mDrawableWidth: Int = 0
    private var mDrawableHeight: Int = 0

    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr, 0)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawable, defStyleAttr, defStyleRes)
            .apply {
                try {
                    mDrawableWidth =
                        getDimensionPixelSize(R.styleable.TextViewDrawable_compoundDrawableWidth, -1)
                    mDrawableHeight =
                        getDimensionPixelSize(R.styleable.TextViewDrawable_compoundDrawableHeight, -1)
                } finally {
                    // Runs even if reading an attribute throws, so the TypedArray is always
                    // recycled.
                    recycle()
                }
            }
        // Skips the work when neither limit is set.
        if (mDrawableWidth > 0 || mDrawableHeight > 0) {
            initCompoundDrawableSize()
        }
    }

    /**
     * 如果存在设置了指定的width或者height，就在初始化时通过设置Drawable的bounds来更改Drawable的大小，
     * 并保持当前Drawable的width和height的比例不变。
     */
    private fun initCompoundDrawableSize() {
        // The array is in left, top, right, bottom order, and the same order is passed back below.
        val compoundDrawables = compoundDrawables
        compoundDrawables.forEach { drawable ->
            if (drawable != null) {
                val bounds = drawable.bounds
                val ratio = bounds.height().toFloat() / bounds.width().toFloat()
                var width = bounds.width().toFloat()
                var height = bounds.height().toFloat()
                // The width limit is applied first and the height limit second, so the height wins
                // when both apply. Example: bounds of 20x40 with limits of 18 and 14 become 18x36
                // first, then 7x14.
                if (mDrawableWidth > 0 && width > mDrawableWidth) {
                    width = mDrawableWidth.toFloat()
                    height = width * ratio
                }
                if (mDrawableHeight > 0 && height > mDrawableHeight) {
                    height = mDrawableHeight.toFloat()
                    width = height / ratio
                }
                // Keeps the left and top edges and rounds the new size to whole pixels.
                bounds.right = bounds.left + width.roundToInt()
                bounds.bottom = bounds.top + height.roundToInt()
                drawable.bounds = bounds
            }
        }
        // setCompoundDrawables keeps the bounds each drawable already has. Setting the drawables
        // again makes the view lay out with the reduced sizes.
        setCompoundDrawables(
            compoundDrawables[0],
            compoundDrawables[1],
            compoundDrawables[2],
            compoundDrawables[3]
        )
    }

}
