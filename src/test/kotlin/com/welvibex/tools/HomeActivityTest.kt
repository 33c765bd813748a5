/*
 * Runs HomeActivity under Robolectric with the Backend rule. One test checks the four tab labels
 * and that a tapped tab becomes selected; the other holds the server until the activity is
 * destroyed and then counts what was sent.
 */
package com.welvibex.tools

import android.widget.TextView
import com.welvibex.tools.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun launcherShowsFourTabs() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = listOf(R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4).map { activity.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("录制", "广场", "我的视频", "我的"), tabs)
        activity.findViewById<TextView>(R.id.tab4).performClick()
        assertTrue(activity.findViewById<TextView>(R.id.tab4).isSelected)
    }

    @Test
    fun repliesThatComeAfterTheTabsCloseAreDropped() {
        // Holding the server makes both replies arrive only after destroy().
        backend.held = true
        backend.answers["requestUserDetail"] = """{"data":{"id":7,"name":"Ann","avatar":"a.png"}}"""
        backend.answers["requestVideoListByToken"] = """{"data":[{"list":[{"id":1,"title":"a","time":5,"image_long_link":"b.png"}]}]}"""
        Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop().destroy()
        backend.held = false
        awaitHttpIdle()
        // awaitHttpIdle lets every held reply come back and its main-thread callback run before
        // the count is read; two calls to the video list are expected.
        assertEquals(2, backend.count("requestVideoListByToken"))
    }
}
