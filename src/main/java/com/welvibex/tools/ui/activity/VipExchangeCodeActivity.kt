/*
 * Shows an agreement page in a WebView under a white toolbar whose back arrow closes the screen.
 * initView sets up the toolbar and the WebView settings, and start loads the page; the settings
 * have to be in place before that load, since they decide how the page is fetched, scaled and
 * scripted.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.wudao.supersend.top.click
import kotlinx.android.synthetic.main.activity_clause.*

class VipExchangeCodeActivity:BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    override fun initView() {

        //标题
        toolbar_title.text = "兑换码协议"
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back_2))
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        toolbar_left_image_back.visibility= View.VISIBLE
        toolbar_left_image_back.click {
            finish()
        }

        webview.settings?.run {
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            //设置内置的缩放控件。若为false，则该WebView不可缩放
            builtInZoomControls = true
            //隐藏原生的缩放控件
            displayZoomControls = false
            // Uses a cached copy of each resource whenever one exists, even an expired one, and
            // goes to the network only when nothing is cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            //允许访问文件
            allowFileAccess = true
            // Lets page script open new windows without a user gesture.
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
            //允许JS弹窗
            javaScriptCanOpenWindowsAutomatically = true
            //启用支持javascript
            javaScriptEnabled = true
            //设置支持缩放
            setSupportZoom(true)
            //设置出现缩放工具
            builtInZoomControls = true
            //自适应屏幕
            useWideViewPort = true
            loadWithOverviewMode = true
            //开启 Application Caches 功能
            setAppCacheEnabled(true)
            //开启 DOM storage API 功能
            setDomStorageEnabled(true)
            setLoadsImagesAutomatically(true)
            // Lets media on the page start playing without a tap.
            mediaPlaybackRequiresUserGesture = false
        }


    }

    override fun initData() {
    }

    override fun start() {
        // The !! throws a NullPointerException if the synthetic view lookup returns null.
        webview!!.loadUrl("https://backstage.company.example/static/7/agreement.html")

    }

}
