/*
 * Displays the test layout and listens on the LiveEventBus channel "test", writing each received
 * string into tvTest. BannerFragment posts to that channel when its tvStart view is clicked.
 */
package com.welvibex.tools.test

import android.widget.TextView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseViewModelFragment
import com.welvibex.tools.mvvm.view_model.TestViewModel

class TestFragment : BaseViewModelFragment<TestViewModel>() {


    companion object {
        fun newInstance(): TestFragment {
            return TestFragment()
        }
    }

    override fun initView() {

        // Passing this fragment as the owner ties delivery to the fragment's lifecycle.
        LiveEventBus.get("test", String::class.java).observe(this) {
            view?.findViewById<TextView>(R.id.tvTest)!!.text = it

        }
    }

    override fun initData() {
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.layout_test
    }

    override fun providerVMClass(): Class<TestViewModel>? {
        return TestViewModel::class.java
    }
}
