/*
 * Checks two developer screens and a ViewModel with the Backend rule in place. The first test
 * catches TestAlipayActivity's result message while it still waits in the main looper's queue,
 * then checks that a tap on TestActivity shows an animated digit that clears within three seconds.
 * The second hosts TestFragment and BannerFragment together, waits for tvTest to read "内容" after
 * tvStart is tapped, and then observes TestViewModel's version and banner data until both arrive.
 */
package com.welvibex.tools

import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.welvibex.tools.bean.CheckVersionBean
import com.welvibex.tools.mvvm.view_model.TestViewModel
import com.welvibex.tools.test.BannerFragment
import com.welvibex.tools.test.TestFragment
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeveloperScreensTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun alipayDemoHandsSdkResultToItsHandlerAndTapPlaysCountdown() {
        val pay = Robolectric.buildActivity(TestAlipayActivity::class.java).setup().get()
        // setup() already ran start() and handled its result; run it again to catch the result on its way
        pay.start()
        val queue = Looper.getMainLooper().queue
        // Private fields give the queue's head and each message's next link, so pending messages
        // can be walked without being dispatched.
        val head = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }
        val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
        val end = System.currentTimeMillis() + 5000
        var result: Any? = null
        while (result == null) {
            check(System.currentTimeMillis() < end) { "no pay result" }
            Thread.sleep(5)
            // Locking the queue matches the lock MessageQueue takes while enqueueing, so the list
            // is not walked while another thread inserts into it.
            result = synchronized(queue) {
                // The match is on the handler's class name prefix, which also covers nested
                // handler classes of the activity such as TestAlipayActivity$1; the message's obj
                // is the result.
                generateSequence(head.get(queue) as Message?) { next.get(it) as Message? }
                    .firstOrNull { it.target?.javaClass?.name?.startsWith(TestAlipayActivity::class.java.name) == true }?.obj
            }
        }
        // The result's string form serves as the failure message if resultStatus is missing.
        assertTrue(result.toString(), (result as Map<*, *>).containsKey("resultStatus"))
        // Idling now lets the activity's handler consume the caught message before the next screen
        // starts.
        shadowOf(Looper.getMainLooper()).idle()

        val test = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        test.findViewById<View>(R.id.rootLayout).performClick()
        val digit = test.findViewById<ImageView>(R.id.ivAnim)
        assertEquals(View.VISIBLE, test.findViewById<View>(R.id.animLayout).visibility)
        assertNotNull(digit.drawable)
        assertNotNull(digit.animation)
        // Three seconds of looper time let the countdown finish, after which the image must be
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(digit.drawable)
    }

    @Test
    fun bannerPostReachesTestFragmentAndViewModelLoadsVersionAndBanner() {
        // Both fragments are added in one commitNow, so their views exist before tvStart is
        // tapped.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TestFragment.newInstance())
            .add(android.R.id.content, BannerFragment.newInstance())
            .commitNow()
        host.findViewById<View>(R.id.tvStart).performClick()
        // The change arrives through the main looper, so awaitMain pumps it until the text
        // appears.
        awaitMain { host.findViewById<TextView>(R.id.tvTest).text == "内容" }

        // Only requestVersion gets an answer; the banner is still expected to hold four entries.
        backend.answers["requestVersion"] = """{"status":1,"data":{"versionCode":3,"versionName":"1.3.0","url":"http://x/app.apk"}}"""
        val model = ViewModelProvider(host).get(TestViewModel::class.java)
        var version: CheckVersionBean? = null
        var banner: List<String>? = null
        // Both observers use host as owner, which setup() has resumed, so values are delivered as
        // soon as they are set.
        model.requestVersion().observe(host) { version = it }
        model.requestBanner().observe(host) { banner = it }
        awaitMain { version != null && banner != null }
        // backend.request waits for the request if it has not come yet and returns the last one
        // with that name.
        assertEquals("GET", backend.request("requestVersion").method)
        assertEquals(CheckVersionBean(3, "1.3.0", "http://x/app.apk"), version)
        assertEquals(4, banner!!.size)
    }
}
