/*
 * Robolectric tests of the second home tab: loading public videos, switching the two tab bars,
 * pull-to-refresh and opening the player. Each test calls square() to build HomeActivity and
 * switch to Home2Fragment. Answers are registered in the Backend rule by endpoint name before the
 * action that triggers the request. pull() feeds synthetic touches to the refresh layout and
 * advances the main looper between moves, so the drag and its animations play out. Where no answer
 * is registered for the endpoint, the load fails, and the grid must still end up visible and not
 * refreshing.
 */
package com.welvibex.tools.ui.activity.home

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.welvibex.tools.Backend
import com.welvibex.tools.PlayVideoActivity
import com.welvibex.tools.R
import com.welvibex.tools.awaitMain
import com.welvibex.tools.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Home2FragmentTest {
    @get:Rule
    val backend = Backend()

    private lateinit var home: HomeActivity

    private fun video(title: String) = """{"data":[{"id":1,"title":"$title","long_link":"http://v/$title.mp4"}]}"""

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due within that
     * span.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun square(): View {
        // Assigns home here because gridTabsRefreshAndPlayer later reads the started activities
        // from it, so square() must run first.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tab2).performClick()
        // single() throws unless exactly one Home2Fragment is attached after the tab click.
        return home.supportFragmentManager.fragments.single { it is Home2Fragment }.requireView()
    }

    /** A finger dragging the grid down from its top, as a user pulls to refresh. */
    private fun pull(layout: View) {
        // All events share downTime and eventTime 0 and x 100; only the action and y change.
        fun touch(action: Int, y: Float) = layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // Forty moves of 15 px take y from 25 to 610, a 600 px drag, with 16 ms of looper time per
        // step.
        for (step in 1..40) { touch(MotionEvent.ACTION_MOVE, 10f + step * 15); later(16) }
        // Lifts at 610, which is where the last move ended (10 + 40 × 15).
        touch(MotionEvent.ACTION_UP, 610f)
    }

    @Test
    fun gridTabsRefreshAndPlayer() {
        backend.answers["requestPublicVideo"] = video("first")
        val view = square()
        val request = backend.request("requestPublicVideo")
        assertEquals("GET", request.method)
        assertEquals("2", request.requestUrl!!.queryParameter("app_id"))
        // Waits until the first load is bound into the grid.
        awaitMain { view.findViewById<TextView>(R.id.tvTitle)?.text == "first" }

        val bar1 = view.findViewById<View>(R.id.tvBar1)
        val bar2 = view.findViewById<View>(R.id.tvBar2)
        assertTrue(bar1.isSelected && !bar2.isSelected)
        view.findViewById<View>(R.id.bar2Layout).performClick()
        assertTrue(!bar1.isSelected && bar2.isSelected)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.viewBar2).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.viewBar1).visibility)

        // The answer changes before the pull, so the "second" title proves that the refresh
        // fetched new data.
        backend.answers["requestPublicVideo"] = video("second")
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        pull(refresh)
        awaitMain { view.findViewById<TextView>(R.id.tvTitle)?.text == "second" }
        // Gives the refresh layout a second to finish its closing animation before its state is
        // checked.
        later(1000)
        assertFalse(refresh.isRefreshing)
        assertEquals(View.VISIBLE, refresh.visibility)

        // Child 0 is the first laid-out cell, which now holds the "second" item.
        view.findViewById<RecyclerView>(R.id.rvMaterial).getChildAt(0).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, next.component!!.className)
        assertEquals("http://v/second.mp4", next.getStringExtra("url"))
    }

    @Test
    fun failedLoadStillEndsRefreshAndShowsGrid() {
        val refresh = square().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        pull(refresh)
        // Two requests are counted: the initial load and the refresh. Neither has an answer.
        awaitMain { backend.count("requestPublicVideo") == 2 }
        // Each poll advances the looper by 100 ms before re-checking, so the failed refresh can
        // still close.
        awaitMain { later(100); !refresh.isRefreshing && refresh.visibility == View.VISIBLE }
    }
}
