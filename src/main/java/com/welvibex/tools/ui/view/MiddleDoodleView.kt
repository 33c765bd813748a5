/*
 * Draws finger strokes into a view-sized ARGB bitmap, which onDraw copies to the screen. Each
 * touch builds one smoothed Path. In pen mode the path is painted live on top and committed to the
 * bitmap only on ACTION_UP. In eraser mode the whole path so far is drawn into the bitmap with a
 * CLEAR paint on every move. The mode and the pen colour can change between strokes.
 */
package com.welvibex.tools.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.View

/**
 * A transparent drawing surface. Finished strokes are kept in an offscreen bitmap; in eraser mode the
 * finger clears that bitmap back to transparent.
 */
class MiddleDoodleView(context: Context?) : View(context) {
    /**
     * Stroke widths are set in dp and scaled by density: the pen is 4dp and the eraser 24dp, which
     * is 12px and 72px at density 3.0.
     */
    private val density = resources.displayMetrics.density
    private val penPaint = newPaint().apply {
        color = Color.parseColor("#FF0000")
        strokeWidth = 4 * density
    }
    private val eraserPaint = newPaint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        strokeWidth = 24 * density
    }
    private val path = Path()
    private var lastX = 0f
    private var lastY = 0f
    private var deletable = false
    private var bitmap: Bitmap? = null
    private var bitmapCanvas: Canvas? = null

    fun setColorParse(color: String) {
        penPaint.color = Color.parseColor(color)
    }

    fun setDeletable(deletable: Boolean) {
        this.deletable = deletable
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // createBitmap throws on a zero size, so a zero-size layout keeps the old bitmap.
        if (w <= 0 || h <= 0) return
        // Keep what was drawn when the view is resized.
        val old = bitmap
        val next = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(next)
        if (old != null) {
            // The old drawing is copied at the top-left corner, so when the view shrinks, whatever
            // lies beyond the new edges is lost.
            canvas.drawBitmap(old, 0f, 0f, null)
            old.recycle()
        }
        bitmap = next
        bitmapCanvas = canvas
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        // The pen stroke in progress is drawn live and committed to the bitmap when the finger lifts.
        if (!deletable && !path.isEmpty) {
            canvas.drawPath(path, penPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                path.reset()
                path.moveTo(x, y)
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                // Uses the previous point as the control point and the midpoint to the new point
                // as the end, which smooths the line. For example, last (0,0) and now (10,20) end
                // the segment at (5,10).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                lastX = x
                lastY = y
                // Drawing the growing path again on each move only re-clears areas already
                // cleared, so the erasing shows while the finger moves.
                if (deletable) bitmapCanvas?.drawPath(path, eraserPaint)
            }
            MotionEvent.ACTION_UP -> {
                // The curves stop at midpoints, so a straight segment finishes the stroke at the
                // lift point.
                path.lineTo(x, y)
                bitmapCanvas?.drawPath(path, if (deletable) eraserPaint else penPaint)
                path.reset()
            }
            // A cancelled pen stroke is dropped without being committed. Erasing done during
            // earlier moves stays.
            MotionEvent.ACTION_CANCEL -> path.reset()
        }
        invalidate()
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    private fun newPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
}
