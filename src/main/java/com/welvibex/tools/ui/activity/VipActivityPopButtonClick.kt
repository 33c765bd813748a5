package com.welvibex.tools.ui.activity

import android.widget.Button
import com.welvibex.tools.ui.view.CustomPopWindow
import kotlin.jvm.internal.Ref

class VipActivityPopButtonClick(
    private val mPopWindow: CustomPopWindow,
    private val activity: VipActivity,
    private val id: Int,
    private val code: String?,
    private val payType: Ref.IntRef
) : (Button) -> Unit {
    /**
     * Closes the popup, restores window alpha to 1, then pays with the value payType holds at click
     * time.
     */
    override fun invoke(it: Button) {
        mPopWindow.dissmiss()
        activity.bgAlpha(1f)
        activity.payItem(id, code, payType.element)
    }
}
