/*
 * Checks that PlayVideoActivity passes the "url" extra of its launch intent to the JzvdStd player
 * and shows a fixed title. It also checks that the activity finishes from both the toolbar back
 * image and the system back key.
 */
package com.welvibex.tools

import android.content.Intent
import android.view.View
import cn.jzvd.JzvdStd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayVideoActivityTest {
    /**
     * Each call builds a new activity and takes it through the full create, start and resume
     * lifecycle, so the two halves of the test share no state.
     */
    private fun play() = Robolectric.buildActivity(PlayVideoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity::class.java).putExtra("url", "http://h/v.mp4")).setup().get()

    @Test
    fun playsTheIntentUrlAndBackCloses() {
        val activity = play()
        val player = activity.findViewById<JzvdStd>(R.id.jz_video)
        assertEquals("http://h/v.mp4", player.jzDataSource.currentUrl)
        assertEquals("录屏", player.titleTextView.text.toString())
        activity.findViewById<View>(R.id.toolbar_left_image_back).performClick()
        assertTrue(activity.isFinishing)

        // A second instance is needed because the first is already finishing after the toolbar
        // click.
        val other = play()
        @Suppress("DEPRECATION") other.onBackPressed()
        assertTrue(other.isFinishing)
    }
}
