/*
 * Wraps a PopupWindow that is built in two steps. The builder writes the view, size, animation and
 * dismiss listener into a private instance, and create() turns them into the real window. Before
 * create, popupWindow is null, so showAtLocation and dissmiss do nothing. The context is kept only
 * to find an activity when the anchor has no window.
 */
package com.welvibex.tools.ui.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow set up through [PopupWindowBuilder]. It is focusable and closes on a tap outside it.
 */
class CustomPopWindow private constructor(private val context: Context?) {
    private var contentView: View? = null
    private var width = ViewGroup.LayoutParams.WRAP_CONTENT
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var animationStyle = -1
    private var onDismissListener: PopupWindow.OnDismissListener? = null
    private var popupWindow: PopupWindow? = null

    private fun build(): CustomPopWindow {
        // Creating without a view fails here at once, instead of somewhere inside PopupWindow.
        val view = contentView ?: throw IllegalStateException("setView must be called before create")
        val style = animationStyle
        val listener = onDismissListener
        // The fourth argument makes the window focusable.
        popupWindow = PopupWindow(view, width, height, true).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // -1 means no style was set, so the platform's default animation is kept.
            if (style != -1) animationStyle = style
            setOnDismissListener(listener)
        }
        return this
    }

    /**
     * Shows the window relative to [parent]'s window. A parent that is not attached (an inflated anchor)
     * has no window token, so the builder's activity window is used instead.
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        // Falls back to parent itself when no activity can be found in the context chain.
        val anchor = if (parent.windowToken == null) findActivity(context)?.window?.decorView ?: parent else parent
        popupWindow?.showAtLocation(anchor, gravity, x, y)
        return this
    }

    fun dissmiss() {
        popupWindow?.dismiss()
    }

    private fun findActivity(ctx: Context?): Activity? {
        var c = ctx
        // Unwraps ContextWrappers until an Activity turns up. A null context, or a chain with no
        // activity, gives null.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    class PopupWindowBuilder(context: Context?) {
        private val window = CustomPopWindow(context)

        fun setView(view: View): PopupWindowBuilder {
            window.contentView = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            window.width = width
            window.height = height
            return this
        }

        fun setOnDissmissListener(listener: PopupWindow.OnDismissListener): PopupWindowBuilder {
            window.onDismissListener = listener
            return this
        }

        fun setAnimationStyle(animationStyle: Int): PopupWindowBuilder {
            window.animationStyle = animationStyle
            return this
        }

        fun create(): CustomPopWindow = window.build()
    }
}
