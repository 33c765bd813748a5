package com.welvibex.tools.base

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * Inflates layoutId(); once the view is in place runs initData(), initView() and start() in that order.
 */
abstract class BaseViewModelFragment<VM : ViewModel> : Fragment() {
    val TAG: String = javaClass.simpleName
    private var loadingDialog: AlertDialog? = null

    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()
    abstract fun providerVMClass(): Class<VM>?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    // The view is already in the activity's container here, so activity.findViewById reaches it too.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        start()
    }

    fun showLoading(activity: Activity?) {
        if (activity == null || activity.isFinishing || loadingDialog?.isShowing == true) return
        val dialog = loadingDialog(activity)
        loadingDialog = dialog
        dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onDestroyView() {
        hideLoading()
        super.onDestroyView()
    }
}
