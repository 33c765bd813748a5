/*
 * Prepares CountDownAnimUtil with the ivAnim image and the animLayout container. It then calls
 * clickAnimal on every tap of the root layout, so the utility's state is shared across taps.
 */
package com.welvibex.tools

import android.view.animation.AnimationSet
import android.widget.LinearLayout
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.utils.CountDownAnimUtil
import com.wudao.supersend.top.click

class TestActivity : BaseActivity() {
    val set = AnimationSet(true)
    private var num = 3
    private var currentNum = -1

    override fun initView() {
        CountDownAnimUtil.initAnimal(findViewById(R.id.ivAnim), findViewById(R.id.animLayout))
        findViewById<LinearLayout>(R.id.rootLayout).click {
            CountDownAnimUtil.clickAnimal()
        }

    }

    override fun initData() {
    }


    override fun layoutId(): Int {
        return R.layout.activity_test
    }

    override fun start() {

    }
}
