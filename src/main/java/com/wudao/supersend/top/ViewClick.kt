package com.wudao.supersend.top

import android.view.View

/** Runs block with this view each time it is clicked. */
fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener { block(this) }
}
