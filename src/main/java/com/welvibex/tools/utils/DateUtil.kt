package com.welvibex.tools.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /** Milliseconds (as text) to "yyyy-MM-dd HH:mm"; text that is not a number comes back as it is. */
    fun TimeYMDHM(millis: String): String {
        val time = millis.trim().toLongOrNull() ?: return millis
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
    }
}
