/*
 * Builder-style helper that makes an activity's status bar transparent, with the window drawing
 * it.
 */
package com.welvibex.tools.utils

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager
import androidx.core.view.WindowInsetsControllerCompat

object StatusBarUtil2 {

    fun with(activity: Activity) = Builder(activity)

    class Builder(private val activity: Activity) {
        /** Transparent status bar with dark icons, for light pages. */
        fun init() {
            val window = activity.window ?: return
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Translucent status must be off and system bar backgrounds on, or the statusBarColor
            // set next has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        }
    }
}
