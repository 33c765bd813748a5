/*
 * Shows a centered dialog with a non-cyclic wheel of strings and Cancel and Confirm buttons, and
 * reports the chosen index and text to a listener. builder copies the list into mList, inflates
 * the layout and wires the wheel and the buttons. The wheel callback updates num and selectedText,
 * which Confirm hands to OnClickItemListener before dismissing. Each setter returns this for
 * chaining. builder must run before show, setCancelable or setCanceledOnTouchOutside, because they
 * use the lateinit dialog.
 */
package com.welvibex.tools.Dialog

import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger

class CenterDialog(private val activity: BaseActivity) {
    private lateinit var dialog: Dialog
    var mOnClickItemListener: OnClickItemListener? = null
    private val display: Display = activity.window.windowManager.defaultDisplay
    /**
     * num and selectedText hold the last wheel selection. Until the wheel is scrolled, confirm reports 0
     * and the first entry.
     */
    private var num = 0
    private val mList= mutableListOf<String>()
    private var selectedText= "自动"

    interface OnClickItemListener {
        fun onItemClick(pos: Int,string: String)
    }

    fun builder(list:MutableList<String>): CenterDialog {
        mList.clear()
        mList.addAll(list)
        // An empty list leaves selectedText as it was, initially "自动", so Confirm still has text
        // to report.
        selectedText = mList.firstOrNull() ?: selectedText
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_center_public, null)
        view.minimumWidth = display.width
        dialog = Dialog(activity, R.style.ActionCenter)
        view.findViewById<TextView>(R.id.tvCancel).click {
            dialog.dismiss()
        }
        view.findViewById<WheelView>(R.id.wheelView).setCyclic(false)
        /**设置原始数据*/
        view.findViewById<WheelView>(R.id.wheelView).setAdapter(ArrayWheelAdapter(mList))
        view.findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener(object : OnItemSelectedListener{
            override fun onItemSelected(index: Int) {
                // The wheel passes an index into the adapter's list, which is mList itself, so the
                // lookup stays in range for the entries builder copied.
                selectedText =mList[index]
                Logger.d("test","++++++++++++++ data:"+selectedText)
                num = index
            }

        })
        /**确定按钮*/
        view.findViewById<TextView>(R.id.tvConfirm).click {
            // The listener must be set before Confirm is tapped, because the !! throws if it is
            // null.
            mOnClickItemListener!!.onItemClick(num,selectedText)
            dialog.dismiss()
        }
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.CENTER)
        dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val lp = dialogWindow.attributes
        // Zero offsets keep the window exactly at its gravity position, the screen center.
        lp.x = 0
        lp.y = 0
        dialogWindow.attributes = lp
        //定义宽度
        val width = dip2px(325)
        // Replaces the wrap-content width set above with a fixed 325 dp. At density 2.75 that is
        // 325 × 2.75 + 0.5 = 894.25, truncated to 894 px.
        dialog.window!!.setLayout(width, LayoutParams.WRAP_CONTENT)
        return this
    }

    /**
     * Converts dp to pixels by scaling with the screen density and adding 0.5 before truncation,
     * which rounds positive values to the nearest pixel.
     */
    private fun dip2px(dpValue: Int): Int {
        val scale = activity.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun show() {
        dialog.show()
    }

    fun setCancelable(cancel: Boolean): CenterDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): CenterDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): CenterDialog {
        this.mOnClickItemListener = mOnClickItemListener
        return this
    }
}
