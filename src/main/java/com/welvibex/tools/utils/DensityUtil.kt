/*
 * Converts dp to px, adding 0.5 so the truncation rounds to the nearest pixel.
 */
package com.welvibex.tools.utils

import android.content.Context

object DensityUtil {
    fun dip2px(context: Context, dpValue: Int): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
