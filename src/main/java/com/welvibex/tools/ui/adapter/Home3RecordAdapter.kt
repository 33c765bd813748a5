/*
 * Shows the user's videos as cells whose look depends on one adapter-wide mode flag. Click
 * listeners are attached once per view holder and work out the data position when clicked, so they
 * stay correct after items move. The check state lives on the data items, and idList and posList
 * are recomputed from the data on every read.
 */
package com.welvibex.tools.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welvibex.tools.R
import com.welvibex.tools.bean.VideoListResponse

/**
 * Grid of the user's videos. With state false (edit bar shown) every item shows a check box and a
 * tap toggles its check flag; otherwise the item shows its "more" button.
 */
class Home3RecordAdapter :
    BaseQuickAdapter<VideoListResponse.DataBean.ListBean, BaseViewHolder>(R.layout.item_home3_record) {

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View)
    }

    private var onLayoutListener: OnLayoutListener? = null
    private var isNormal = true

    /** Ids of the checked items, in list order. */
    val idList: ArrayList<Int>
        get() = data.filter { it.isCheck() }.mapTo(ArrayList()) { it.id }

    /** Positions of the checked items. */
    val posList: List<Int>
        get() = data.indices.filter { data[it].isCheck() }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        onLayoutListener = listener
    }

    /**
     * Only stores the flag. convert reads it, so cells already on screen keep their old look until
     * the adapter is notified.
     */
    fun setState(state: Boolean) {
        isNormal = state
    }

    fun dataClear() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.itemView.setOnClickListener { v ->
            val pos = viewHolder.bindingAdapterPosition - headerLayoutCount
            // Subtracting the header count turns the holder position into a data index. A holder
            // being removed reports -1, which falls outside data.indices and is ignored.
            if (pos !in data.indices) return@setOnClickListener
            if (!isNormal) {
                val item = data[pos]
                item.setCheck(!item.isCheck())
                // Sets the box directly instead of rebinding, so the tap shows at once without a
                // refresh.
                viewHolder.getView<CheckBox>(R.id.cbCheck).isChecked = item.isCheck()
            }
            // The listener is called in both modes, after any toggle, so in edit mode it already
            // sees the new check state.
            onLayoutListener?.onItemClick(pos, v)
        }
        viewHolder.getView<ImageView>(R.id.ivMore).setOnClickListener { v ->
            val pos = viewHolder.bindingAdapterPosition - headerLayoutCount
            if (pos in data.indices) onLayoutListener?.onItemClick(pos, v)
        }
    }

    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean.ListBean) {
        holder.setText(R.id.tvTitle, item.title)
            .setText(R.id.tvTime, formatDuration(item.time))
            .setGone(R.id.cbCheck, isNormal)
            .setGone(R.id.ivMore, !isNormal)
        holder.getView<CheckBox>(R.id.cbCheck).isChecked = item.isCheck()
        val image = holder.getView<ImageView>(R.id.ivImage)
        if (item.image_long_link.isNullOrEmpty()) {
            Glide.with(image).load(R.drawable.img_material2).into(image)
        } else {
            Glide.with(image).load(item.image_long_link).into(image)
        }
    }
}

/** Seconds as mm:ss. */
internal fun formatDuration(seconds: Long): String =
    String.format("%02d:%02d", seconds / 60, seconds % 60)
