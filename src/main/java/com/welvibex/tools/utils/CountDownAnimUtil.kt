/*
 * Runs on the main thread by posting one tick a second to a shared Handler. Each tick draws a
 * number into a square bitmap, starts the animation and schedules the next tick with n - 1. All
 * state lives in this singleton, so only one countdown exists at a time, and it runs on the views
 * from the latest initAnimal call. The calls must come in order: initAnimal, then
 * setOnFinishListener (initAnimal clears the listener), then clickAnimal.
 */
package com.welvibex.tools.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

/**
 * The pre-recording countdown: SaveUtil.delayTime (3 when none is set), …, 2, 1, one number a second
 * drawn into the ImageView with a shrink-and-fade animation, then OnFinishListener.finish().
 */
object CountDownAnimUtil {

    interface OnFinishListener {
        fun finish()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var imageView: ImageView? = null
    private var layout: RelativeLayout? = null
    private var listener: OnFinishListener? = null
    private var running = false

    /** Binds the overlay views; a countdown still running on the old views is dropped. */
    fun initAnimal(imageView: ImageView, layout: RelativeLayout): CountDownAnimUtil {
        // Dropping pending ticks stops a stale post from drawing on the old view or calling the
        // finish listener.
        handler.removeCallbacksAndMessages(null)
        this.imageView?.clearAnimation()
        running = false
        this.imageView = imageView
        this.layout = layout
        listener = null
        return this
    }

    fun setOnFinishListener(listener: OnFinishListener): CountDownAnimUtil {
        this.listener = listener
        return this
    }

    /** Starts the countdown; ignored while one is running or before initAnimal. */
    fun clickAnimal() {
        val iv = imageView
        if (iv == null) {
            Log.d("CountDownAnimUtil", "clickAnimal before initAnimal")
            return
        }
        if (running) return
        running = true
        // The overlay is shown here, but the final tick only clears the image, so hiding the
        // layout is left to the listener.
        layout?.visibility = View.VISIBLE
        tick(iv, SaveUtil.delayTime.takeIf { it > 0 } ?: 3)
    }

    private fun tick(iv: ImageView, n: Int) {
        if (n <= 0) {
            // running is cleared before finish is called, so the listener can start another
            // countdown.
            running = false
            iv.clearAnimation()
            iv.setImageDrawable(null)
            listener?.finish()
            return
        }
        // Uses the smaller positive side of the view so the square digit fits. A view not laid out
        // yet, with both sides 0, gets 300 px.
        iv.setImageBitmap(digit(n, listOf(iv.width, iv.height).filter { it > 0 }.minOrNull() ?: 300))
        val anim = AnimationSet(true).apply {
            addAnimation(
                ScaleAnimation(
                    1.5f, 0.5f, 1.5f, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                )
            )
            addAnimation(AlphaAnimation(1f, 0.2f))
            // Lasts one second, like the post delay below, so each number's animation ends as the
            // next number replaces it.
            duration = 1000
        }
        iv.startAnimation(anim)
        handler.postDelayed({ tick(iv, n - 1) }, 1000)
    }

    private fun digit(n: Int, size: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = size * 0.8f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        // Centres the text vertically. ascent is negative and descent positive, so subtracting
        // their mean puts the baseline below the middle by half the glyph height.
        val y = size / 2f - (paint.descent() + paint.ascent()) / 2
        Canvas(bitmap).drawText(n.toString(), size / 2f, y, paint)
        return bitmap
    }
}
