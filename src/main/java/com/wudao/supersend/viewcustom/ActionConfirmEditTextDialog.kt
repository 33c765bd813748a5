/*
 * The layout is inflated and both buttons are wired once in the constructor; the setters only
 * change texts, title visibility and the listener, each returning this for chaining before show.
 * The listener is read at tap time, so the setters can be called in any order. The EditText
 * itself, not its text, goes to the listener, so the caller reads or checks the input there.
 */
package com.wudao.supersend.viewcustom

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.EditText
import android.widget.TextView
import com.welvibex.tools.R

/**
 * A centred dialog with an optional title, one text field, and cancel and confirm buttons. Confirm hands
 * the field to the listener and closes the dialog; cancel only closes it.
 */
class ActionConfirmEditTextDialog(context: Context) {
    private val dialog = Dialog(context, R.style.ActionCenter)
    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_action_confirm_edit, null)
    private val tvTitle: TextView = view.findViewById(R.id.action_confirm_title)
    private val etContent: EditText = view.findViewById(R.id.action_confirm_edit)
    private val tvCancel: TextView = view.findViewById(R.id.action_confirm_cancel)
    private val tvConfirm: TextView = view.findViewById(R.id.action_confirm_ok)
    private var listener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(etContent: EditText)
    }

    init {
        tvCancel.setOnClickListener { dialog.dismiss() }
        tvConfirm.setOnClickListener {
            listener?.onClick(etContent)
            // The dialog closes right after the listener returns, whatever the listener did with
            // the field.
            dialog.dismiss()
        }
        dialog.setContentView(view)
        // 85 % of the screen width.
        val width = (context.resources.displayMetrics.widthPixels * 0.85f).toInt()
        // E.g. a 1080-pixel-wide screen gives 918 pixels; the height follows the content.
        dialog.window?.setLayout(width, LayoutParams.WRAP_CONTENT)
    }

    fun setTitle(title: String): ActionConfirmEditTextDialog {
        tvTitle.text = title
        // An empty title hides the view entirely, so no blank gap stays above the field.
        tvTitle.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun setConfirmText(text: String): ActionConfirmEditTextDialog {
        tvConfirm.text = text
        return this
    }

    fun setCancelText(text: String): ActionConfirmEditTextDialog {
        tvCancel.text = text
        return this
    }

    fun setOnClickListener(listener: OnClickListener): ActionConfirmEditTextDialog {
        this.listener = listener
        return this
    }

    fun show() {
        dialog.show()
    }
}
