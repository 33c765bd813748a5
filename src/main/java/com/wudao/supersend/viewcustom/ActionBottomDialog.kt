/*
 * The dialog and its view are built once in the constructor. builder fills the item column and may
 * be called again, since it clears earlier buttons first. The listener is read only when a button
 * is tapped, so setOnClickItemListener may come before or after builder, as long as it precedes
 * the tap.
 */
package com.wudao.supersend.viewcustom

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.LinearLayout
import com.welvibex.tools.R

/**
 * A sheet at the bottom of the screen with one button per entry and a cancel button. Tapping an entry
 * reports it to the listener and closes the sheet.
 */
class ActionBottomDialog(private val context: Context) {
    private val dialog = Dialog(context, R.style.ActionCenter)
    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_action_bottom, null)
    private val itemLayout: LinearLayout = view.findViewById(R.id.action_bottom_items)
    private var listener: OnClickItemListener? = null

    interface OnClickItemListener {
        fun onItemClick(btDialog: Button, pos: Int)
    }

    init {
        view.findViewById<Button>(R.id.action_bottom_cancel).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        // Gravity and width are set on the window after setContentView; the wrap-content height
        // lets the sheet grow with the number of items.
        dialog.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    fun builder(list: MutableList<String>): ActionBottomDialog {
        itemLayout.removeAllViews()
        // pos is the index in list, e.g. the second string reports 1; the tapped button itself is
        // passed too.
        list.forEachIndexed { pos, text ->
            val button = Button(context, null, android.R.attr.borderlessButtonStyle)
            button.text = text
            button.setOnClickListener {
                listener?.onItemClick(button, pos)
                dialog.dismiss()
            }
            itemLayout.addView(button, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        return this
    }

    fun setOnClickItemListener(listener: OnClickItemListener): ActionBottomDialog {
        this.listener = listener
        return this
    }

    fun show() {
        dialog.show()
    }
}
