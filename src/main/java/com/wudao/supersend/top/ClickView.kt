package com.wudao.supersend.top

import android.view.View

/** Same as view.click(block), and does nothing when view is null. */
fun <T : View> click(view: T?, block: (T) -> Unit) {
    view?.click(block)
}
