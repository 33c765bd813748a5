package com.welvibex.tools.base

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.welvibex.tools.R

/**
 * onCreate sets layoutId() as the content view, then runs initData(), initView() and start() in that order.
 */
abstract class BaseActivity : AppCompatActivity() {
    val TAG: String = javaClass.simpleName
    private var loadingDialog: AlertDialog? = null

    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initData()
        initView()
        start()
    }

    /** Puts title into the toolbar title, if the layout has one, and makes its back button close the screen. */
    fun setTop(title: String) {
        findViewById<TextView>(R.id.toolbar_title)?.text = title
        findViewById<View>(R.id.toolbar_left_image_back)?.setOnClickListener { finish() }
    }

    fun showLoading() {
        if (isFinishing || loadingDialog?.isShowing == true) return
        val dialog = loadingDialog ?: loadingDialog(this)
        loadingDialog = dialog
        dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun showToastFailure(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToastSuccess(msg: String?) = showToastFailure(msg)

    /** Dims (below 1.0) or restores (1.0) the whole window, e.g. behind a popup. */
    fun bgAlpha(alpha: Float) {
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }
}

/** The progress dialog, not cancellable, that both base classes show while a request runs. */
internal fun loadingDialog(context: Context): AlertDialog = AlertDialog.Builder(context)
    .setView(ProgressBar(context).apply { setPadding(48, 48, 48, 48) })
    .setCancelable(false)
    .create()
