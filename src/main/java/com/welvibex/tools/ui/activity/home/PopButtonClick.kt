package com.welvibex.tools.ui.activity.home

import android.widget.Button

import com.welvibex.tools.ui.view.CustomPopWindow
import kotlin.jvm.internal.Ref

class PopButtonClick(
    val popWindow: CustomPopWindow,
    val fragment: Home3Fragment,
    val id: Int,
    val code: String,
    val payType: Ref.IntRef
) : (Button) -> Unit {
    override fun invoke(button: Button) {
        popWindow.dissmiss()
        // The popup is closed first; payType is read at click time, so later changes to the shared
        // IntRef apply.
        fragment.payItem(id, code, payType.element)
    }
}
