/*
 * Static beginner-guide screen. initView sets the title, gives the toolbar a white background and
 * a dark back button, and makes that button close the screen. initData and start are empty, so all
 * the guide content comes from the layout.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.wudao.supersend.top.click

class GuidanceActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_guidance
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = "新手指引"
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this@GuidanceActivity,
                R.drawable.black_back_2
            )
        )
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                this@GuidanceActivity,
                R.color.white
            )
        )
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        // Tapping back calls finish(), returning the user to the previous screen.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
    }

    override fun start() {
    }
}
