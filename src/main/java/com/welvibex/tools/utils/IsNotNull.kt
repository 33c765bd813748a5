package com.welvibex.tools.utils

/** True for a value that is neither null, blank, nor the text "null" (as JSON nulls often arrive). */
fun isNotNull(value: Any?): Boolean {
    val text = value?.toString() ?: return false
    return text.isNotBlank() && text != "null"
}

@JvmName("isNotNullOn")
fun Any?.isNotNull(): Boolean = isNotNull(this)
