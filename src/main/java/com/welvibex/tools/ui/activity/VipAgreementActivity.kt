/*
 * Shows the membership agreement page in a WebView under a white toolbar whose back button
 * finishes the activity. initView sets up the toolbar and the WebView settings, and start loads
 * the fixed agreement page.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import android.webkit.WebSettings
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.wudao.supersend.top.click

class VipAgreementActivity : BaseActivity() {
    override fun initData() {

    }

    override fun start() {
        // The !! throws if the layout has no view with this id.
        findViewById<WebView>(R.id.webview)!!.loadUrl("https://backstage.agreement.example/static/17/ppp221103089.html")
    }

    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = "会员协议"
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.black_back_2)
        )
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE

        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }

        // Every setting below applies to the same WebView instance that start loads the page into.
        val webSettings: WebSettings = findViewById<WebView>(R.id.webview).settings
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true //将图片调整到适合webview的大小

        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小

        webSettings.setSupportZoom(true) //支持缩放，默认为true。是下面那个的前提。

        webSettings.builtInZoomControls = true //设置内置的缩放控件。若为false，则该WebView不可缩放

        webSettings.displayZoomControls = false //隐藏原生的缩放控件

        // Cached content is used when present, even if expired, and the network only when nothing
        // is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //优先使用缓存

        webSettings.allowFileAccess = true //设置可以访问文件

        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口

        webSettings.loadsImagesAutomatically = true //支持自动加载图片

        webSettings.defaultTextEncodingName = "utf-8" //设置编码格式
        // The following lines set several of the options above again with the same values;
        // javaScriptEnabled, the app cache and the media rule appear only here.
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        // Media in the page may start playing without the user tapping first.
        webSettings.mediaPlaybackRequiresUserGesture = false
    }
}
