package com.welvibex.tools.utils

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object KeyBoardUtils {

    /** Whether the soft keyboard is currently shown over the activity's window. */
    fun isSoftInputShow(activity: Activity): Boolean {
        val decor = activity.window?.peekDecorView() ?: return false
        return ViewCompat.getRootWindowInsets(decor)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
    }
}
