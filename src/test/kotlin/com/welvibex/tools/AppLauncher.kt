/*
 * Drives the app in Robolectric. showTabs resolves the launcher from the package manager, taps
 * each of four tabs and prints the visible texts of the page shown. The login is performed as taps
 * and typed text on LoginActivity, and its success is seen only through the token SaveUtil stores.
 * settle pumps the main looper between short sleeps so that replies posted there from OkHttp
 * threads are delivered between checks.
 */
package com.welvibex.tools

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.welvibex.tools.ui.activity.LoginActivity
import com.welvibex.tools.utils.SaveUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start command's runner (README), not a test: starts the launcher named by the manifest against the backend at
 * ApiConfig.BASE_URL and prints what each tab shows; then, if the stand-in server's console log is there, logs in
 * through LoginActivity with the code the server printed and prints the tabs again.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun run() {
        showTabs()
        // The log path and the phone number can be overridden through the server.log and mobile
        // system properties.
        val log = File(System.getProperty("server.log", "../stub-server.log"))
        // println returns Unit, so this is a plain early return after the first listing.
        if (!log.exists()) return println("no server log at $log: login skipped")
        val mobile = System.getProperty("mobile", "13800138000")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.selectLayout).performClick()
        login.findViewById<EditText>(R.id.etPhone).setText(mobile)
        login.findViewById<View>(R.id.tvValidation).performClick()
        var code: String? = null
        settle {
            // The log is reread on each pass and its last match is used, so older codes for the
            // same number are skipped; the wait also needs the send button's text to start with
            // "重发".
            code = Regex("code for $mobile: (\\d+)").findAll(log.readText()).lastOrNull()?.groupValues?.get(1)
            code != null && login.findViewById<TextView>(R.id.tvValidation).text.startsWith("重发")
        }
        login.findViewById<EditText>(R.id.etValidation).setText(code)
        login.findViewById<View>(R.id.tvValidationLogin).performClick()
        // If no token is stored within five seconds the run still goes on and prints a null token.
        settle { SaveUtil.getToken() != null }
        println("logged in as $mobile with code $code, token ${SaveUtil.getToken()}")
        showTabs()
    }

    private fun showTabs() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The class comes from the MAIN/LAUNCHER filter in the manifest rather than being named
        // here; !! fails if nothing matches.
        val component = app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val home = Robolectric.buildActivity(Class.forName(component) as Class<Activity>, launch).setup().get()
        listOf(R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4).forEach { tab ->
            home.findViewById<TextView>(tab).performClick()
            // The condition is always false, so this just lets the looper and any replies run for
            // 1.5 seconds after each tap.
            settle(1500) { false }
            // The first visible child of homeContainer is taken as the current page; first throws
            // if none is visible.
            val shown = home.findViewById<ViewGroup>(R.id.homeContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) }.first { it.visibility == View.VISIBLE } }
            println("== ${home.findViewById<TextView>(tab).text}: " + texts(shown).joinToString(" | "))
        }
    }

    /**
     * Depth-first collection of non-blank texts; an invisible group hides its whole subtree, and
     * EditText counts as a TextView.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets the main looper run for up to [millis], or until [done]. */
    private fun settle(millis: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // idle runs every task due now on the main looper, including callbacks posted from
            // OkHttp threads.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }
}
