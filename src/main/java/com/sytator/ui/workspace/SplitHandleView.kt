/*
 * Draws a translucent circle with one or two white strokes and turns touches into relative drag
 * deltas or a single tap. The touch handler keeps the down point and the last reported point in
 * screen coordinates. Once the finger has moved beyond the system touch slop, each move reports
 * the distance since the previous report, and lifting without ever crossing the slop counts as a
 * tap. Setting mode changes only the drawing.
 */
package com.sytator.ui.workspace

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * The round handle that floats over the panel dividers. Dragging it reports the finger's movement
 * in pixels; a tap without a drag reports a tap. Where it sits is chosen by [mode].
 */
class SplitHandleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class Mode { DRAG, COLLAPSE_LEFT, COLLAPSE_RIGHT, RESTORE_LEFT }

    var mode = Mode.RESTORE_LEFT
        set(value) {
            field = value
            // Redraws so the number of strokes matches the new mode.
            invalidate()
        }
    var onDrag: ((Float, Float) -> Unit)? = null
    var onTap: (() -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xCC607D8B.toInt() }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var lastY = 0f
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    override fun onDraw(canvas: Canvas) {
        // The radius fits the shorter side, so a 40×60 px view draws a 20 px circle centred at
        // (20, 30).
        val r = minOf(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
        val arm = r / 2
        // Two strokes when dragging both dividers, one otherwise.
        canvas.drawLine(width / 2f - arm, height / 2f, width / 2f + arm, height / 2f, linePaint)
        if (mode == Mode.DRAG) canvas.drawLine(width / 2f, height / 2f - arm, width / 2f, height / 2f + arm, linePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates keep the deltas correct even if the handle itself moves
                // during the drag.
                downX = event.rawX; downY = event.rawY
                lastX = downX; lastY = downY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Slop is measured from the down point, so small moves add up: with a slop of 8,
                // reaching (6, 6) from the down point gives about 8.5 and starts the drag.
                if (!dragging && Math.hypot((event.rawX - downX).toDouble(), (event.rawY - downY).toDouble()) > touchSlop) dragging = true
                if (dragging) {
                    // The first reported delta includes the distance covered inside the slop,
                    // because lastX and lastY still hold the down point.
                    onDrag?.invoke(event.rawX - lastX, event.rawY - lastY)
                    lastX = event.rawX; lastY = event.rawY
                }
            }
            // A tap calls performClick first so accessibility click handling sees it, then onTap.
            MotionEvent.ACTION_UP -> if (!dragging) {
                performClick()
                onTap?.invoke()
            }
        }
        // Consuming every event, DOWN included, keeps the following MOVE and UP events coming to
        // this view.
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
