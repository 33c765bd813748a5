/*
 * Exercises LoginActivity against the mock backend. The tests cover local phone validation,
 * SMS-code login that stores the token and opens VipActivity, a failed one-tap login, and a table
 * that maps login replies to a toast or a next screen. open ticks the agreement first, and login
 * also types a phone number and taps the get-code button, so each flow starts from an accepted
 * agreement. The code login and one-tap login share the requestLoginValidation endpoint and differ
 * only in their body fields.
 */
package com.welvibex.tools.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welvibex.tools.Backend
import com.welvibex.tools.R
import com.welvibex.tools.awaitHttpIdle
import com.welvibex.tools.awaitMain
import com.welvibex.tools.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val backend = Backend()

    /** Opens the screen with the agreement ticked. */
    private fun open(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.selectLayout).performClick()
        return activity
    }

    private fun login(phone: String): LoginActivity {
        val activity = open()
        activity.findViewById<EditText>(R.id.etPhone).setText(phone)
        // tvValidation is the get-code button. The test below shows that a tap sends
        // requestValidation with the typed number as the mobile query parameter.
        activity.findViewById<View>(R.id.tvValidation).performClick()
        return activity
    }

    @Test
    fun wrongPhoneIsRefusedWithoutRequest() {
        // The number has eleven digits yet is refused, so the check goes beyond length. The empty
        // request list shows the refusal happens before any network call.
        login("12345678901")
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun codeLoginSavesTokenAndOpensVipByChannelRule() {
        backend.answers["requestValidation"] = """{"status":1,"msg_id":"m1"}"""
        // With channel status 1 and a null member_time this reply leads to VipActivity. The
        // loginStatusRule table shows that channel status -1, or a non-null member_time, leads to
        // HomeActivity instead.
        backend.answers["requestLoginValidation"] = """{"status":1,"token":"t9","channel":[{"status":1,"status_num":3}],
            "user":{"member_time":null,"login_num":2,"is_tourist":0}}"""
        val activity = login("13800138000")
        assertEquals("13800138000", backend.request("requestValidation").requestUrl!!.queryParameter("mobile"))
        awaitMain { ShadowToast.getTextOfLatestToast() == "获取验证码" }
        // Once the code is sent, the get-code button's label changes to a countdown text with the
        // expected prefix.
        assertTrue(activity.findViewById<TextView>(R.id.tvValidation).text.startsWith("重发"))

        activity.findViewById<EditText>(R.id.etValidation).setText("123456")
        activity.findViewById<View>(R.id.tvValidationLogin).performClick()
        // The msg_id from the code reply is sent back with the typed code, which ties the login to
        // that code request.
        val body = backend.body("requestLoginValidation")
        assertEquals("123456", body.getString("code"))
        assertEquals("m1", body.getString("msg_id"))
        // Finishing marks that the login reply has been handled, so the saved token and the
        // started activity are checked only after it.
        awaitMain { activity.isFinishing }
        assertEquals("t9", SaveUtil.getToken())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VipActivity::class.java.name, next.component!!.className)
        // The "login" extra marks entry from the login flow. VipActivityTest shows that it changes
        // what the visitor link and back do there.
        assertEquals("login", next.getStringExtra("login"))
    }

    @Test
    fun oneTapLoginFailsAndStaysLoggedOut() {
        backend.answers["requestLoginValidation"] = """{"status":-4,"result":"一键登录无法校验"}"""
        val activity = open()
        activity.findViewById<View>(R.id.tvPhoneFast).performClick()
        val body = backend.body("requestLoginValidation")
        // One-tap login sends a token field and no code, which tells it apart from the SMS path on
        // the same endpoint.
        assertTrue(body.has("token") && !body.has("code"))
        // The failure reply must be fully handled before the checks that nothing happened.
        // Otherwise those checks could pass before the reply arrives.
        awaitHttpIdle()
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(SaveUtil.getToken())
    }

    @Test
    fun loginStatusRule() {
        // Shared prefix of the user object. Each case appends member_time's value and closes both
        // braces.
        val user = """"user":{"login_num":2,"is_tourist":0,"member_time":"""
        val home = HomeActivity::class.java.name
        // Status -1 and -2 map to fixed toasts and an unreadable reply maps to the generic failure
        // toast. A status of 1 goes home when channel status is -1 or when member_time is set.
        for ((answer, expected) in listOf(
            """{"status":-1}""" to "请重新获取验证码",
            """{"status":-2}""" to "验证码输入错误",
            "" to "登录失败", // no answer the app can read
            """{"status":1,"token":"t","channel":[{"status":-1,"status_num":3}],${user}null}}""" to home,
            """{"status":1,"token":"t","channel":[{"status":1,"status_num":3}],${user}"1893456000"}}""" to home)) {
            backend.answers["requestLoginValidation"] = answer
            val activity = open()
            activity.findViewById<View>(R.id.tvValidationLogin).performClick()
            // Waits for whichever outcome the case expects: the toast appearing or the screen
            // finishing.
            awaitMain { ShadowToast.getTextOfLatestToast() == expected || activity.isFinishing }
            val next = shadowOf(activity).nextStartedActivity
            // expected holds either a class name or a toast text. A started activity's class is
            // compared when there is one, and otherwise the latest toast is.
            assertEquals(expected, next?.component?.className ?: ShadowToast.getTextOfLatestToast())
            // When no screen opened, the activity must stay open and the latest dialog must no
            // longer be showing.
            if (next == null) assertFalse(activity.isFinishing || ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
