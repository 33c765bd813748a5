/*
 * Shows a user agreement page inside a WebView. initView gives the toolbar a white background,
 * shows a dark back button that closes the screen, and sets up the WebView. start picks the page
 * URL from the app's display name. Both steps look up the same view ids.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import com.welvibex.tools.utils.APKVersionCodeUtils
import com.wudao.supersend.top.click

class ClauseActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this@ClauseActivity,
                R.drawable.black_back_2
            )
        )
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                this@ClauseActivity,
                R.color.white
            )
        )
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        // Tapping back calls finish(), which closes this activity and returns to the screen below
        // it in the task.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
        // Several settings in this block are assigned twice with the same values, so the repeats
        // do not change the result. LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it is stale
        // and only goes to the network when nothing is cached. An edited agreement page can
        // therefore keep showing its old version until the cache is gone.
        findViewById<WebView>(R.id.webview).settings.apply {
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // 支持缩放
            setSupportZoom(true)
            // 设置内置的缩放控件
            setBuiltInZoomControls(true)
            // 不显示webview缩放按钮
            displayZoomControls = false
            // 缓存模式
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

            // 设置可以访问文件
            allowFileAccess = true

            // 支持通过JS打开新窗口
            javaScriptCanOpenWindowsAutomatically = true

            // 支持自动加载图片
            loadsImagesAutomatically = true

            // 设置编码格式
            defaultTextEncodingName = "utf-8"
            // JavaScript is enabled here and may open windows without a user gesture, so scripts
            // in the loaded agreement page run with these permissions.
            javaScriptCanOpenWindowsAutomatically = true
            //支持js
            javaScriptEnabled = true
            //设置自适应屏幕，两者合用
            setSupportZoom(true) //支持缩放，默认为true。是下面那个的前提。
            setBuiltInZoomControls(true) //设置内置的缩放控件。若为false，则该WebView不可缩放
            useWideViewPort = true //将图片调整到适合webview的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小

            setAppCacheEnabled(true)
            domStorageEnabled = true
            setLoadsImagesAutomatically(true)
            // Lets audio or video in the page start playing without the user tapping first.
            mediaPlaybackRequiresUserGesture = false
        }
    }

    override fun start() {
        // 按应用名加载对应的用户协议页面
        val appName = APKVersionCodeUtils.getAppName(this)
        // A null app name falls back to the same page as the first named app. A name that matches
        // no branch loads nothing, and the WebView stays blank.
        if (appName == null) {
            findViewById<WebView>(R.id.webview).loadUrl("https://cdn.example/chag/chag_user.html")
        } else if (appName == "茶馆") {
            findViewById<WebView>(R.id.webview).loadUrl("https://cdn.example/chag/chag_user.html")
        } else if (appName == "茶馆儿") {
            findViewById<WebView>(R.id.webview).loadUrl("https://cdn.example/chag/chage_user.html")
        } else if (appName == "小茶馆") {
            findViewById<WebView>(R.id.webview).loadUrl("https://admin.example/static/2/phuawei221102123.html")
        } else if (appName == "茶馆儿网") {
            findViewById<WebView>(R.id.webview).loadUrl("https://cdn.example/chag/chagew_user.html")
        } else if (appName == "茶馆录屏") {
            findViewById<WebView>(R.id.webview).loadUrl("https://admin.example/static/2/pmi221102157.html")
        }
    }
}
