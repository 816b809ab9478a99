/*
 * Draws an oval filled with one color, with an optional light-gray ring and bold text centered on
 * it, sized to whatever bounds it is given. The Builder collects the text color (white by default)
 * and the border width (0 means no ring), and then buildRound creates the drawable.
 */
package com.fenranor.sdk.ui.widgets

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

/**
 * A round placeholder with a short text (a name's first letter) in its middle.
 */
class TextDrawable private constructor(private val text: String, color: Int, textColor: Int, private val borderWidth: Int) :
    ShapeDrawable(OvalShape()) {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = textColor
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth.toFloat()
        this.color = Color.LTGRAY
    }

    init {
        paint.color = color
    }

    /** No size of its own (-1), so an ImageView stretches it over its bounds. */
    override fun getIntrinsicWidth() = -1

    override fun getIntrinsicHeight() = -1

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val r = RectF(bounds)
        if (borderWidth > 0) {
            // A stroke is centered on its path, so insetting by half its width keeps the whole
            // ring inside the bounds; a width of 4 puts the oval 2 pixels in, and the stroke
            // reaches the edge.
            r.inset(borderWidth / 2f, borderWidth / 2f)
            canvas.drawOval(r, borderPaint)
        }
        // The text size is half the shorter side: bounds of 80 by 60 give 30-pixel text.
        textPaint.textSize = minOf(bounds.width(), bounds.height()) / 2f
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centered vertically.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    class Builder {
        private var textColor = Color.WHITE
        private var borderWidth = 0

        fun beginConfig() = this

        fun textColor(color: Int) = apply { textColor = color }

        fun withBorder(width: Int) = apply { borderWidth = width }

        fun endConfig() = this

        fun buildRound(text: String, color: Int) = TextDrawable(text, color, textColor, borderWidth)
    }

    companion object {
        fun builder() = Builder()
    }
}
