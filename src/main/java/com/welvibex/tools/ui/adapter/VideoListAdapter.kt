/*
 * Renders each group as a card whose video rows are inflated in code into a vertical container on
 * every bind, not through a nested list. Publish mode is one adapter-wide flag, and setPublish
 * refreshes every card so all publish buttons show or hide together. Each row's click handlers
 * capture the video index when the row is built and read the group position only when clicked.
 */
package com.welvibex.tools.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welvibex.tools.R
import com.welvibex.tools.bean.VideoListResponse

/**
 * One item per group; each group lists its videos with a publish button (publish mode only) and a
 * delete button. Listeners get the group position and the video's index in that group.
 */
class VideoListAdapter :
    BaseQuickAdapter<VideoListResponse.DataBean, BaseViewHolder>(R.layout.item_video_list) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, pos: Int, view: View)
    }

    interface OnLayoutListener {
        fun onItemClick(position: Int, pos: Int, view: View)
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var onLayoutListener: OnLayoutListener? = null
    private var isPublish = false

    /** Publish button listener. */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /** Delete button listener. */
    fun setOnLayoutListener(listener: OnLayoutListener) {
        onLayoutListener = listener
    }

    fun setPublish(publish: Boolean) {
        isPublish = publish
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean) {
        val container = holder.getView<LinearLayout>(R.id.llVideos)
        // A recycled card still holds the rows of the group it showed before, so those rows are
        // removed before the new ones are added.
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        // pos is the index inside this group and is captured by this row's handlers. Rows are
        // rebuilt on every bind, so the index cannot go stale.
        item.list.forEachIndexed { pos, bean ->
            val row = inflater.inflate(R.layout.item_video_list_video, container, false)
            row.findViewById<TextView>(R.id.tvTitle).text = bean.title
            row.findViewById<TextView>(R.id.tvTime).text = formatDuration(bean.time)
            // A null size prints as "0M". The value is shown as it is, with no unit conversion.
            row.findViewById<TextView>(R.id.tvSize).text = "${bean.size ?: 0}M"
            val image = row.findViewById<ImageView>(R.id.ivImage)
            if (bean.image_long_link.isNullOrEmpty()) {
                Glide.with(image).load(R.drawable.img_material2).into(image)
            } else {
                Glide.with(image).load(bean.image_long_link).into(image)
            }
            val publish = row.findViewById<TextView>(R.id.tvPublish)
            publish.visibility = if (isPublish) View.VISIBLE else View.GONE
            publish.setOnClickListener { v ->
                val position = holder.bindingAdapterPosition - headerLayoutCount
                if (position in data.indices) onItemClickListener?.onItemClick(position, pos, v)
            }
            row.findViewById<TextView>(R.id.tvDelete).setOnClickListener { v ->
                val position = holder.bindingAdapterPosition - headerLayoutCount
                if (position in data.indices) onLayoutListener?.onItemClick(position, pos, v)
            }
            container.addView(row)
        }
    }
}
