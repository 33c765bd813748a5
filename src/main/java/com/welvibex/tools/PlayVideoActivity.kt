/*
 * Plays the video whose address arrives in the "url" intent extra, with a visible toolbar back
 * button that closes the screen. initData stores the extra, or an empty string when it is absent.
 * initView passes url to the player, so it depends on initData having run first. Back presses go
 * to the player before the activity, and pausing releases all videos.
 */
package com.welvibex.tools

import android.view.View
import android.widget.ImageButton
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.welvibex.tools.base.BaseActivity
import com.wudao.supersend.top.click

class PlayVideoActivity : BaseActivity() {

    var url = ""

    override fun initData() {
        url = intent.getStringExtra("url")?:""
    }

    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
        findViewById<JzvdStd>(R.id.jz_video).setUp(url, "录屏")
    }

    override fun onBackPressed() {
        // When the player reports that it handled the press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun layoutId(): Int {
        return R.layout.activity_play_video
    }

    override fun start() {



    }

}
