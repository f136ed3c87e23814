/*
 * Draws a 2dp stroke over the frame's children along all four edges, with the top and bottom edges
 * switchable; each color or visibility change calls invalidate so the next draw uses it.
 */
package com.zalvovan.uiview.internal.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

/**
 * A frame with a stroke around it; the top and bottom strokes can be hidden.
 */
class BorderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        // Density scales the width, e.g. density 3 gives a 6px stroke; each line is centered on a
        // view edge, so half of it falls outside the bounds.
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private var topVisible = true
    private var bottomVisible = true

    init {
        setWillNotDraw(false)
    }

    fun setBorderColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setBorderVisible(gravity: Int, visible: Boolean) {
        // Only an exact Gravity.TOP or Gravity.BOTTOM matches; any other value, a combined one
        // included, changes nothing.
        when (gravity) {
            Gravity.TOP -> topVisible = visible
            Gravity.BOTTOM -> bottomVisible = visible
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the border lies on top of them.
        super.dispatchDraw(canvas)
        val right = width.toFloat()
        val bottom = height.toFloat()
        canvas.drawLine(0f, 0f, 0f, bottom, paint)
        canvas.drawLine(right, 0f, right, bottom, paint)
        if (topVisible) canvas.drawLine(0f, 0f, right, 0f, paint)
        if (bottomVisible) canvas.drawLine(0f, bottom, right, bottom, paint)
    }
}
