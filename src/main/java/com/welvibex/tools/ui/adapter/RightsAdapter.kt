package com.welvibex.tools.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welvibex.tools.R
import com.welvibex.tools.bean.PublicBean

/** Membership rights grid of the VIP page and pop-up: icon above its name; other layouts reuse the icon and label. */
open class RightsAdapter(layoutResId: Int = R.layout.item_rights) : BaseQuickAdapter<PublicBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setImageResource(R.id.ivIcon, item.img)
            .setText(R.id.tvTitle, item.content)
    }
}
