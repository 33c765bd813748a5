/*
 * Checks CustomerServiceActivity against the mock backend. The contact email comes from a GET to
 * requestService and is shown once the reply arrives. Its copy icon puts the email on the
 * clipboard with a toast, and the phone icon opens the dialer for the service_phone string
 * resource.
 */
package com.welvibex.tools.ui.activity

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.welvibex.tools.Backend
import com.welvibex.tools.R
import com.welvibex.tools.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomerServiceActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun fetchedEmailIsShownAndCopiedAndPhoneIsDialled() {
        backend.answers["requestService"] = """{"status":1,"data":[{"email":"help@example.com"}]}"""
        val activity = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        // The email request is sent during setup, before any click.
        assertEquals("GET", backend.request("requestService").method)
        val email = activity.findViewById<TextView>(R.id.tvContent1)
        // The reply is handled asynchronously, so the text is read only once it is non-empty.
        awaitMain { email.text.isNotEmpty() }
        assertEquals("help@example.com", email.text.toString())

        activity.findViewById<View>(R.id.ivCopy1).performClick()
        // primaryClip is null unless the copy click wrote to the clipboard, and the !! fails the
        // test in that case.
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("help@example.com", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // ivCopy, without a digit, belongs to the phone row. It starts ACTION_DIAL, which only
        // opens the dialer with a tel: URI and places no call.
        activity.findViewById<View>(R.id.ivCopy).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + activity.getString(R.string.service_phone), dial.dataString)
    }
}
