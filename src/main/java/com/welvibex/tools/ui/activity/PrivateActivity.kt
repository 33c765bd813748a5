package com.welvibex.tools.ui.activity

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity

/**
 * Shows the privacy agreement in a WebView, with a back button that finishes the activity.
 */
class PrivateActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_clause
    }

    override fun initData() {
    }

    override fun initView() {
        setTop("隐私协议")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.black_back_2)
        )
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE

        findViewById<WebView>(R.id.webview).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // A cached copy is used even when stale, as on the other agreement pages.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
        }
    }

    override fun start() {
        // Runs after initView, so the settings above apply to this load.
        findViewById<WebView>(R.id.webview).loadUrl(PRIVACY_URL)
    }

    companion object {
        private const val PRIVACY_URL = "https://cdn.example/chag/chag_private.html"
    }
}
