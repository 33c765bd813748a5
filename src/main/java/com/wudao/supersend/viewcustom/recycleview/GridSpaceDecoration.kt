package com.wudao.supersend.viewcustom.recycleview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves space dp between neighbouring grid items and half of it along the list's edges.
 */
class GridSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = (space * parent.resources.displayMetrics.density / 2 + 0.5f).toInt()
        outRect.set(half, half, half, half)
    }
}
