package com.welvibex.tools.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welvibex.tools.R
import com.welvibex.tools.bean.PublicBean

/** Numbered remark lines of the VIP page. */
class VipRemarkAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_vip_remark) {

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // Built-in remarks are already numbered; server remarks get their line number here.
        val text = if (item.content.firstOrNull()?.isDigit() == true) item.content
        else "${holder.layoutPosition - headerLayoutCount + 1}.${item.content}"
        holder.setText(R.id.tvRemark, text)
    }
}
