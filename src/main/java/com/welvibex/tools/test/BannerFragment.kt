/*
 * Shows the test banner layout. A click on tvStart posts a fixed string to the LiveEventBus
 * channel "test", and TestFragment observes that channel to update its text.
 */
package com.welvibex.tools.test

import android.widget.TextView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseViewModelFragment
import com.welvibex.tools.mvvm.view_model.TestViewModel
import com.wudao.supersend.top.click

class BannerFragment : BaseViewModelFragment<TestViewModel>() {

    override fun initView() {
        click(view?.findViewById<TextView>(R.id.tvStart)) {
            // The channel name must equal the one TestFragment observes, or the message is not
            // received there.
            LiveEventBus.get<String>("test").post("内容")

        }


    }

    override fun initData() {
    }

    override fun start() {
    }


    companion object {
        fun newInstance(): BannerFragment {
            return BannerFragment()
        }
    }

    override fun layoutId(): Int {
        return R.layout.layout_test_banner
    }

    /**
     * Supplies the ViewModel class the base fragment works with.
     */
    override fun providerVMClass(): Class<TestViewModel>? {
        return TestViewModel::class.java
    }

}
