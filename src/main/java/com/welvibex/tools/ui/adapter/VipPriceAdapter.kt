/*
 * Shows price cards and tracks one selected position, which starts at the first card. A tap stores
 * the new position, rebinds every card, then reports the tap. convert compares each card's data
 * index with the stored position to choose its colours.
 */
package com.welvibex.tools.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welvibex.tools.R
import com.welvibex.tools.bean.VipListResponse
import com.welvibex.tools.utils.StringUtil

/**
 * Membership tiers as price cards. A tap highlights the card and reports its position.
 */
class VipPriceAdapter : BaseQuickAdapter<VipListResponse.DataBean, BaseViewHolder>(R.layout.item_vip_price) {

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var selected = 0

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.itemView.setOnClickListener { v ->
            val pos = viewHolder.bindingAdapterPosition - headerLayoutCount
            if (pos !in data.indices) return@setOnClickListener
            // A full rebind is needed because the previously selected card must lose its
            // highlight, not just the new one gain it.
            selected = pos
            notifyDataSetChanged()
            onItemClickListener?.onItemClick(pos, v)
        }
    }

    override fun convert(holder: BaseViewHolder, item: VipListResponse.DataBean) {
        // layoutPosition counts headers, so the header count is removed before comparing with the
        // data index held in selected.
        val isSelected = holder.layoutPosition - headerLayoutCount == selected
        val price = StringUtil.ifMoney(item.money)
        val original = StringUtil.ifMoney(item.originalMoney)
        holder.setText(R.id.tvDay, "${item.day_time ?: ""}天")
            .setText(R.id.tvPrice, "￥$price")
            .setText(R.id.tvOriginal, "￥$original")
            .setText(R.id.tvSave, "立省${(original.toDoubleOrNull() ?: 0.0) - (price.toDoubleOrNull() ?: 0.0)}元")
            .setBackgroundColor(R.id.priceLayout, if (isSelected) Color.parseColor("#FFF3E0") else Color.WHITE)
            .setTextColor(R.id.tvPrice, if (isSelected) Color.parseColor("#FF6D00") else Color.BLACK)
        val tvOriginal = holder.getView<TextView>(R.id.tvOriginal)
        // The strike-through flag is ORed in on every bind and never cleared, so every original
        // price shows struck through.
        tvOriginal.paintFlags = tvOriginal.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
