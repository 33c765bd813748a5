/*
 * Supplies the banner with one full-size, centre-cropped ImageView per page, built in code without
 * inflating a layout. Binding a page just sets its drawable id.
 */
package com.welvibex.tools.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.adapter.BannerAdapter

/** Banner pages showing drawable ids. */
class ImageAdapter(list: MutableList<Int>) : BannerAdapter<Int, ImageAdapter.ImageHolder>(list) {

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        // ViewPager2 requires pages that fill it.
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: Int, position: Int, size: Int) {
        // The position and size are not needed, because each page shows only its own resource id.
        holder.imageView.setImageResource(data)
    }
}
