/*
 * Forwards to android.util.Log; @JvmStatic gives Java callers static methods.
 */
package com.wudao.supersend.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
