/*
 * Binds each public video to its cell by setting the title, shown as empty text when null, and
 * loading the cover with Glide.
 */
package com.welvibex.tools.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welvibex.tools.R
import com.welvibex.tools.bean.PublicVideoResponse

/** Public videos of the square grid: cover and title. */
class MaterialStaggeredAdapter :
    BaseQuickAdapter<PublicVideoResponse.DataBean, BaseViewHolder>(R.layout.item_material_staggered) {

    override fun convert(holder: BaseViewHolder, item: PublicVideoResponse.DataBean) {
        holder.setText(R.id.tvTitle, item.title ?: "")
        val image = holder.getView<ImageView>(R.id.ivImage)
        // A null or empty link loads the bundled placeholder, so a recycled cell never keeps the
        // previous video's cover.
        if (item.image_long_link.isNullOrEmpty()) {
            Glide.with(image).load(R.drawable.img_material2).into(image)
        } else {
            Glide.with(image).load(item.image_long_link).into(image)
        }
    }
}
