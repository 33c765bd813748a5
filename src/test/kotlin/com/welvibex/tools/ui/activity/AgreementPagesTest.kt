/*
 * Opens each agreement-style page in turn. It checks the toolbar title and the URL its WebView
 * loaded, then checks that the toolbar back image finishes the page. The table pairs each activity
 * class with its expected title and URL, and a null URL means nothing is loaded.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.welvibex.tools.R
import com.welvibex.tools.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgreementPagesTest {
    @Test
    fun eachPageShowsItsTitleAndUrlAndBackCloses() {
        // The URL is nullable for GuidanceActivity, which must load nothing. Both a missing
        // webview and a webview that never loaded compare equal to null.
        val pages = listOf<Triple<Class<out BaseActivity>, String, String?>>(
            Triple(ClauseActivity::class.java, "用户协议", "https://cdn.example/chag/chag_user.html"),
            Triple(PrivateActivity::class.java, "隐私协议", "https://cdn.example/chag/chag_private.html"),
            Triple(VipAgreementActivity::class.java, "会员协议", "https://backstage.agreement.example/static/17/ppp221103089.html"),
            Triple(VipExchangeCodeActivity::class.java, "兑换码协议", "https://backstage.company.example/static/7/agreement.html"),
            Triple(GuidanceActivity::class.java, "新手指引", null),
        )
        for ((page, title, url) in pages) {
            val activity = Robolectric.buildActivity(page).setup().get()
            assertEquals(title, activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
            // findViewById returns null when the page's layout has no R.id.webview, and the safe
            // call turns that into a null URL instead of a crash.
            val loaded = activity.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }
            // The page's class name is the assertion message, so a failure names the page that
            // broke.
            assertEquals(page.simpleName, url, loaded)
            activity.findViewById<View>(R.id.toolbar_left_image_back).performClick()
            assertTrue(activity.isFinishing)
        }
    }
}
