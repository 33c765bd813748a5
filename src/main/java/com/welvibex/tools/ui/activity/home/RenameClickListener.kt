/*
 * When the rename dialog is confirmed, passes the trimmed text and the item's id to the fragment's
 * rename request.
 */
package com.welvibex.tools.ui.activity.home

import android.widget.EditText

import com.welvibex.tools.bean.VideoListResponse
import com.wudao.supersend.viewcustom.ActionConfirmEditTextDialog

class RenameClickListener(
    val fragment: Home3Fragment, val bean: VideoListResponse.DataBean.ListBean
) : ActionConfirmEditTextDialog.OnClickListener {
    override fun onClick(etContent: EditText) {
        // Text that is empty after trimming is still passed on.
        fragment.requestRename(etContent.text.toString().trim ( ), bean.id)
    }
}
