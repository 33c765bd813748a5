/*
 * Tests VideoListActivity's paged list of recordings fetched from requestVideoListByToken. open
 * stores a token, answers the list with one video (id 7) and passes the type and release extras,
 * and each reload is counted to prove the actions trigger it. Publish and delete both post to
 * requestPublishVideo and differ only by the release field. Pull-to-refresh and load-more must
 * each send one more list request and stop their spinner, even when the reply is empty or fails.
 */
package com.welvibex.tools.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.welvibex.tools.Backend
import com.welvibex.tools.R
import com.welvibex.tools.awaitMain
import com.welvibex.tools.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoListActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(vararg extras: Pair<String, String>): VideoListActivity {
        // The list request sends this token.
        SaveUtil.setToken("t1")
        // This reply has a single row: id 7, title v7, a time of 65 and a size of "3".
        backend.answers["requestVideoListByToken"] = """{"data":[{"list":[{"id":7,"title":"v7","time":65,"size":"3"}]}]}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoListActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        val activity = Robolectric.buildActivity(VideoListActivity::class.java, intent).setup().get()
        // tvTitle exists only inside a list row, so the text v7 shows the first page is bound.
        awaitMain { activity.findViewById<TextView>(R.id.tvTitle)?.text == "v7" }
        return activity
    }

    /**
     * Each load adds one request, so the waits below use exact running totals.
     */
    private fun lists() = backend.count("requestVideoListByToken")

    @Test
    fun listsByTypePublishesDeletesAndReloads() {
        val activity = open("type" to "3")
        val body = backend.body("requestVideoListByToken")
        // release is sent as an empty string when the intent has no release extra.
        assertEquals(listOf("t1", "3", ""), listOf("token", "type", "release").map { body.getString(it) })
        // The size "3" is shown with an M suffix.
        assertEquals("3M", activity.findViewById<TextView>(R.id.tvSize).text)

        backend.answers["requestPublishVideo"] = """{"status":1}"""
        activity.findViewById<View>(R.id.tvPublish).performClick()
        // A successful publish reloads the list, taking the count from 1 to 2.
        awaitMain { lists() == 2 }
        val publish = backend.body("requestPublishVideo")
        assertEquals(7, publish.getInt("file_id"))
        assertEquals("1", publish.getString("release"))
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        // Delete uses the same endpoint with the same file_id but no release field, and it also
        // reloads (count 3).
        activity.findViewById<View>(R.id.tvDelete).performClick()
        awaitMain { lists() == 3 }
        val delete = backend.body("requestPublishVideo")
        assertEquals(7, delete.getInt("file_id"))
        assertFalse(delete.has("release"))
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())

        val swipe = activity.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
        // Setting isRefreshing fires the refresh listener. A count of 4 with the spinner stopped
        // shows the reload finished.
        swipe.isRefreshing = true
        awaitMain { lists() == 4 && !swipe.isRefreshing }
        swipe.isLoadingMore = true
        awaitMain { lists() == 5 && !swipe.isLoadingMore }
    }

    @Test
    fun publishButtonOnlyForType3OrReleaseWithoutType() {
        // With type 2 and release 1 the publish button is hidden, while release 1 with no type
        // shows it.
        val published = open("type" to "2", "release" to "1")
        assertEquals(View.GONE, published.findViewById<View>(R.id.tvPublish).visibility)
        val unpublished = open("release" to "1")
        assertEquals(View.VISIBLE, unpublished.findViewById<View>(R.id.tvPublish).visibility)
    }

    @Test
    fun replyWithoutDataEmptiesListAndFailureStopsSpinner() {
        val activity = open("type" to "1", "release" to "1")
        val swipe = activity.findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout)
        // A reply of {} has no data array, so the list empties and no row view remains.
        backend.answers["requestVideoListByToken"] = "{}"
        swipe.isRefreshing = true
        awaitMain { !swipe.isRefreshing && activity.findViewById<View>(R.id.tvTitle) == null }
        // With no answer left, load-more fails. The spinner must still stop, and the count reaches
        // 3 (open 1, refresh 2, load-more 3).
        backend.answers.clear()
        swipe.isLoadingMore = true
        awaitMain { lists() == 3 && !swipe.isLoadingMore }
    }
}
