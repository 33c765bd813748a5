/*
 * Robolectric tests of the fourth home tab and UserActivity. They cover showing user details,
 * renaming, local log-out versus server-side account closure, and navigation from the menu rows
 * and video shortcuts. open() logs in as "tk", answers the user details and keeps the window's
 * decor view. profile() then narrows view to Home4Fragment's view, so text() and menu() look
 * inside it. confirm() presses the positive button of the latest alert dialog, optionally after
 * registering the requestLogout answer. next() pops the next started activity, so every started
 * screen is consumed exactly once.
 */
package com.welvibex.tools.ui.activity.home

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.tools.Backend
import com.welvibex.tools.R
import com.welvibex.tools.awaitHttpIdle
import com.welvibex.tools.awaitMain
import com.welvibex.tools.ui.activity.*
import com.welvibex.tools.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class Home4FragmentTest {
    @get:Rule
    val backend = Backend()
    private lateinit var activity: Activity
    private lateinit var view: View

    /** Logged in as "tk", with the user's details answered. */
    private fun <T : Activity> open(type: Class<T>) {
        SaveUtil.token = "tk"
        // member_time is in seconds. profileShowsDetailsAndRenames formats the same instant in
        // milliseconds with the default zone, so the check does not depend on the zone.
        backend.answers["requestUserDetail"] =
            """{"status":1,"data":{"id":7,"name":"Ann","mobile":"13800138000","member_time":"1893456000"}}"""
        activity = Robolectric.buildActivity(type).setup().get()
        view = activity.window.decorView
    }

    private fun profile() {
        open(HomeActivity::class.java)
        view.findViewById<View>(R.id.tab4).performClick()
        // Replaces the decor view with the fragment's own view for later lookups.
        view = (activity as HomeActivity).supportFragmentManager.fragments.first { it is Home4Fragment }.requireView()
        settle()
    }

    private fun settle() = awaitHttpIdle()

    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun rename(name: String) {
        backend.answers["requestUserEdit"] = """{"status":1,"result":"修改成功"}"""
        view.findViewById<View>(R.id.tvName_layout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The spaces must be trimmed: the body and the label are checked against the bare name.
        dialog.findViewById<EditText>(R.id.action_confirm_edit).setText(" $name ")
        dialog.findViewById<View>(R.id.action_confirm_ok).performClick()
        val body = backend.body("requestUserEdit")
        // Both the new name and the token are sent.
        assertEquals(listOf(name, "tk"), listOf(body.getString("name"), body.getString("token")))
        awaitMain { text(R.id.tvName) == "用户名称：$name" }
    }

    /**
     * Clicks the bound holder for that row. The !! throws if the row is not laid out.
     */
    private fun menu(row: Int) =
        view.findViewById<RecyclerView>(R.id.rvMine).findViewHolderForAdapterPosition(row)!!.itemView.performClick()

    private fun confirm(answer: String? = null) {
        answer?.let { backend.answers["requestLogout"] = it }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /**
     * Returns the class name of the next started activity, removing it from the queue, or null if
     * none is left.
     */
    private fun next() = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun profileShowsDetailsAndRenames() {
        profile()
        assertEquals("tk", backend.body("requestUserDetail").getString("token"))
        assertEquals("用户ID：7", text(R.id.tvID))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(1893456000000L))
        assertEquals("会员有效期：$time", text(R.id.tvTime))
        rename("Bob")
    }

    @Test
    fun userActivityShowsNameNotMobileRenamesAndClosesTheAccountOnlyOnceConfirmed() {
        open(UserActivity::class.java)
        settle()
        assertEquals("用户名称：Ann", text(R.id.tvName))
        rename("Bob")
        // Row 5 only opens a confirmation, so no requestLogout is sent until confirm().
        menu(5)
        settle()
        assertEquals(0, backend.count("requestLogout"))
        confirm("""{"status":1,"result":"账户已注销"}""")
        assertEquals(7, backend.body("requestLogout").getInt("id"))
        // An accepted closure clears the token and starts LoginActivity.
        assertEquals(listOf(null, LoginActivity::class.java.name), listOf(SaveUtil.token, next()))
    }

    @Test
    fun logOutAndCloseAccountClearToken() {
        profile()
        // Row 6 logs out without calling the server.
        menu(6) // log out: local only
        confirm()
        assertEquals(listOf(null, 0), listOf(SaveUtil.token, backend.count("requestLogout")))
        assertEquals(LoginActivity::class.java.name, next())
        // After log-out, the profile shows the not-logged-in ID text.
        assertEquals("用户ID：暂未登录", text(R.id.tvID))

        SaveUtil.token = "tk"
        menu(5) // close account, refused by the server
        // With status 0, the token stays and no screen is started.
        confirm("""{"status":0,"result":"账户不匹配"}""")
        assertEquals(listOf(7, "tk"), backend.body("requestLogout").let { listOf(it.getInt("id"), it.getString("token")) })
        assertEquals(listOf("tk", null), listOf(SaveUtil.token, next()))
        menu(5)
        confirm("""{"status":1,"result":"账户已注销"}""")
        assertEquals(listOf(null, LoginActivity::class.java.name), listOf(SaveUtil.token, next()))
    }

    @Test
    fun menuAndVideoShortcutsOpenTheirScreens() {
        profile()
        // Rows 0 to 4 open these screens in this order.
        listOf(VipActivity::class, SettingActivity::class, PrivateActivity::class, ClauseActivity::class,
            CustomerServiceActivity::class).forEachIndexed { row, screen ->
            menu(row)
            assertEquals(screen.java.name, next())
        }
        // Each shortcut opens VideoListActivity with its type. Only type "3" has no release extra;
        // the others carry "1".
        for ((id, type) in listOf(R.id.tvPublish to "3", R.id.publishLayout to "2", R.id.auditLayout to "1", R.id.deleteLayout to "-1")) {
            view.findViewById<View>(id).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(VideoListActivity::class.java.name, intent.component!!.className)
            assertEquals(listOf(type, if (type == "3") null else "1"), listOf(intent.getStringExtra("type"), intent.getStringExtra("release")))
        }
        // Every started activity has been consumed, so nothing else was opened.
        assertNull(next())
    }
}
