package com.welvibex.tools.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welvibex.tools.R

/** Paint colour swatches; each item is a drawable id. */
class ColorAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_color) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.ivColor, item)
    }
}
