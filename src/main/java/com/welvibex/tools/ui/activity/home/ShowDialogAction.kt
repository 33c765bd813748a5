/*
 * When invoked, requests a download of the item's long_link with isOpen set and the item's title,
 * then clears the fragment's dialog.
 */
package com.welvibex.tools.ui.activity.home

import android.widget.TextView

import com.welvibex.tools.bean.VideoListResponse

class ShowDialogAction(
    val bean: VideoListResponse.DataBean.ListBean,
    val fragment: Home3Fragment
) :
        (TextView) -> Unit {
    override fun invoke(view: TextView) {
        fragment.requestDownload(bean.long_link, isOpen = true, title = bean.title)
        fragment.clearDialog()
    }
}
