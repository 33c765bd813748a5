/*
 * Covers VipActivity's purchase screen. The tiers from requestVipList fill three price cards, and
 * the buy button asks requestChannel for a pay_status that picks the route. Some routes also fetch
 * requestPayType codes for a pay-method popup and then call requestPayItem, while others post
 * requestOrder directly. The activity's PayBealoon flag blocks a second purchase while one is in
 * progress, and the tests check it becomes true again after failures. Page layout from
 * requestVipSet, the exchange code, and the visitor and back actions of the login flow are covered
 * as well.
 */
package com.welvibex.tools.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.tools.Backend
import com.welvibex.tools.R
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * open stores a token and serves three tiers with ids 11, 22 and 33. It returns once the third
     * card shows ￥128, meaning all tiers are bound.
     */
    private fun open(login: String? = null): VipActivity {
        SaveUtil.setToken("tk")
        backend.answers["requestVipList"] = """{"data":[{"id":11,"money":"30","originalMoney":"58","day_time":"30"},
            {"id":22,"money":"68.50","originalMoney":"99","day_time":"90"},
            {"id":33,"money":"128","originalMoney":"198","day_time":"365"}]}"""
        // A null login puts a null string extra, which is the plain, non-login entry.
        val intent = Intent(RuntimeEnvironment.getApplication(), VipActivity::class.java).putExtra("login", login)
        val activity = Robolectric.buildActivity(VipActivity::class.java, intent).setup().get()
        awaitMain { activity.text(R.id.tvPrice3) == "￥128" }
        return activity
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * This is null until the app has shown some popup window.
     */
    private fun popup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    /**
     * Sets both replies for the next purchase: pay_status chooses the route, and types lists the
     * pay codes offered.
     */
    private fun channel(status: String, types: String) {
        backend.answers["requestChannel"] = """{"data":[{"pay_status":"$status"}]}"""
        backend.answers["requestPayType"] = """{"data":[$types]}"""
    }

    @Test
    fun buyPicksPayMethodInPopupAndRequestsPayItem() {
        // The "sxy" route with one matching code is the case that opens the pay-method popup.
        channel("sxy", """{"code":"sxy"}""")
        backend.answers["requestPayItem"] = """{"data":{"redirectUrl":"https://pay.example/o/7"}}"""
        val activity = open()
        activity.click(R.id.lin_price2)
        activity.click(R.id.btn_purchase)
        val channelBody = backend.body("requestChannel")
        assertEquals("tk", channelBody.getString("token"))
        // The channel request carries the stored token and the code "official".
        assertEquals("official", channelBody.getString("code"))
        awaitMain { popup()?.isShowing == true }
        val sheet = popup()!!.contentView
        // The popup shows the tier's money as received ("68.50"), while the card shows ￥68.5.
        assertEquals("68.50", sheet.text(R.id.op_price))
        sheet.findViewById<RadioGroup>(R.id.op_RadioGroup).check(R.id.op_aliPay)
        // Checking a radio button relabels the pay button with the method and the price.
        assertEquals("支付宝：68.50元", sheet.text(R.id.op_button))
        sheet.findViewById<View>(R.id.op_button).performClick()
        assertFalse(popup()!!.isShowing)
        val body = backend.body("requestPayItem")
        assertEquals(22, body.getInt("level_id"))
        // The op_aliPay choice sends pay_type 2, while the sand route below sends 0 without any
        // popup.
        assertEquals(2, body.getInt("pay_type"))
        assertEquals("sxy", body.getString("merchant_type"))
        assertEquals("tk", body.getString("token"))
        // The redirectUrl from the pay reply is opened with ACTION_VIEW in a browser.
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://pay.example/o/7", browser.dataString)
    }

    @Test
    fun tiersFillThreeCardsWithSavingsAndTheTappedCardIsBought() {
        channel("alipay", """{"code":"alipay"}""")
        val activity = open()
        fun texts(vararg ids: Int) = ids.map { activity.text(it) }
        // Prices pass through a number, so "68.50" becomes 68.5 and "30" stays 30.
        assertEquals(listOf("￥30", "￥68.5", "￥128"), texts(R.id.tvPrice1, R.id.tvPrice2, R.id.tvPrice3))
        assertEquals(listOf("30天", "90天", "365天"), texts(R.id.tvRemark1, R.id.tvRemark2, R.id.tvRemark3))
        assertEquals(listOf("￥58", "￥99", "￥198"), texts(R.id.original1, R.id.original2, R.id.original3))
        // The savings are originalMoney minus money, keeping one decimal: 58−30=28.0,
        // 99−68.50=30.5 and 198−128=70.0.
        assertEquals(listOf("立省28.0元", "立省30.5元", "立省70.0元"),
            texts(R.id.tvContent1, R.id.tvContent2, R.id.tvContent3))
        // The first card starts selected, so a buy with no tap uses tier 11.
        assertTrue(activity.findViewById<View>(R.id.lin_price1).isSelected)

        activity.click(R.id.lin_price3)
        val selected = listOf(R.id.lin_price1, R.id.lin_price2, R.id.lin_price3)
            .map { activity.findViewById<View>(it).isSelected }
        // Selection is exclusive: tapping card 3 deselects the others.
        assertEquals(listOf(false, false, true), selected)
        activity.click(R.id.btn_purchase)
        // On the "alipay" route the buy posts requestOrder with the tapped tier's id.
        assertEquals(33, backend.body("requestOrder").getInt("level_id"))
    }

    @Test
    fun payStatusDecidesTheRouteAndNobodyIsPaid() {
        val activity = open()
        // A pay_status of "false" stops at a toast, and no pay types are fetched.
        channel("false", "")
        activity.click(R.id.btn_purchase)
        awaitMain { ShadowToast.getTextOfLatestToast() == "暂停会员充值业务！" }
        assertEquals(0, backend.count("requestPayType"))

        channel("reapal", """{"code":"sand"}""")
        activity.click(R.id.btn_purchase)
        // The "reapal" route fetches pay types once, opens no popup, and releases the guard.
        awaitMain { backend.count("requestPayType") == 1 && activity.PayBealoon }
        assertNull(popup())

        // The "sand" route posts requestPayItem with the preselected tier 11, pay_type 0 and
        // merchant "sand". A reply with no redirectUrl ends with the expected toast.
        channel("sand", """{"code":"alipay"},{"code":"sand"}""")
        backend.answers["requestPayItem"] = """{"data":{"mer_order_no":"N1","sign":"s1"}}"""
        activity.click(R.id.btn_purchase)
        val body = backend.body("requestPayItem")
        assertEquals(11, body.getInt("level_id"))
        assertEquals(0, body.getInt("pay_type"))
        assertEquals("sand", body.getString("merchant_type"))
        awaitMain { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        // None of the three routes reached requestOrder, and each click asked requestChannel once.
        assertEquals(0, backend.count("requestOrder"))
        assertEquals(3, backend.count("requestChannel"))
    }

    @Test
    fun exchangeCodeAndFailedRequestsReleaseTheGuard() {
        val activity = open()
        val code = activity.findViewById<EditText>(R.id.exchange_code)
        // Input that is only spaces counts as empty and gets a toast.
        code.setText("   ")
        activity.click(R.id.btExchange)
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast())
        code.setText(" VIP-7 ")
        backend.answers["requestExchange"] = """{"status":0,"result":"兑换码已使用"}"""
        activity.click(R.id.btExchange)
        // The code is trimmed before it is sent.
        assertEquals("VIP-7", backend.body("requestExchange").getString("code"))
        // A status of 0 shows the server's result text as the toast.
        awaitMain { ShadowToast.getTextOfLatestToast() == "兑换码已使用" }
        backend.answers.remove("requestExchange")
        activity.click(R.id.btExchange)
        // With no answer the request fails, and a generic toast is shown.
        awaitMain { ShadowToast.getTextOfLatestToast() == "兑换失败" }

        activity.click(R.id.btn_purchase)
        // No channel answer is set, so the first click's request fails. The second click, made
        // while the guard is held, sends nothing, which gives a count of 1.
        activity.click(R.id.btn_purchase)
        awaitMain { activity.PayBealoon }
        assertEquals(1, backend.count("requestChannel"))
        channel("alipay", """{"code":"alipay"}""")
        activity.click(R.id.btn_purchase)
        // The "alipay" route posts requestOrder, which has no answer and fails, so the guard must
        // come back after the failure too.
        backend.request("requestOrder")
        awaitMain { activity.PayBealoon }
        activity.click(R.id.btn_purchase)
        // A later click reaches requestChannel again, for a total of 3.
        awaitMain { backend.count("requestChannel") == 3 }
    }

    @Test
    fun pageConfigShowsPartsAndPriceListBuysTappedTier() {
        // Each flag shows or hides a block of the page. For example, is_exchange 0 hides the
        // linCode exchange row, and the remark list arrives as an array.
        backend.answers["requestVipSet"] = """{"data":{"data":{"is_head":1,"dis_v":1,"is_typeset":1,
            "visit_id":1,"visit":{"content":"先逛逛"},"is_top":1,"top":{"content":"限时优惠"},"is_exchange":0,
            "head_id":1,"head":{"content":"超级会员"},"remark_id":1,"remark":{"content":["甲","乙"]}}}}"""
        channel("alipay", """{"code":"alipay"}""")
        val activity = open()
        awaitMain { activity.text(R.id.toolbar_vip) == "超级会员" }
        assertEquals("先逛逛", activity.text(R.id.tv_walk))
        assertEquals("限时优惠", activity.text(R.id.head_text))
        val shown = listOf(R.id.linWalk, R.id.head_text, R.id.rvRights2, R.id.rvPrice, R.id.lvRemarks)
        val hidden = listOf(R.id.rvRights, R.id.linCode, R.id.lin_agreement, R.id.lvChoice, R.id.btn_purchase)
        // Expected visibility is listed true for every id in shown and false for every id in
        // hidden, then compared against the screen in one assertion.
        assertEquals(shown.map { true } + hidden.map { false }, (shown + hidden).map { activity.shown(it) })
        // rvRights2 must hold 8 items.
        assertEquals(8, activity.findViewById<RecyclerView>(R.id.rvRights2).adapter!!.itemCount)

        val remarks = activity.findViewById<RecyclerView>(R.id.rvRemark)
        val prices = activity.findViewById<RecyclerView>(R.id.rvPrice)
        awaitMain { remarks.childCount == 2 && prices.childCount == 3 }
        // Remarks are numbered from 1 in front of each entry.
        assertEquals(listOf("1.甲", "2.乙"), (0..1).map { (remarks.getChildAt(it) as TextView).text.toString() })
        val second = prices.findViewHolderForAdapterPosition(1)!!.itemView
        // Price rows use the same formatting and savings rule as the cards.
        assertEquals("￥68.5 立省30.5元", second.text(R.id.tvPrice) + " " + second.text(R.id.tvSave))
        // btn_purchase is hidden in this layout, so tapping a price row buys that tier directly.
        second.performClick()
        assertEquals(22, backend.body("requestOrder").getInt("level_id"))
    }

    @Test
    fun touristAndBackInTheLoginFlow() {
        backend.answers["requestUserDetail"] = """{"data":{"member_time":null}}"""
        backend.answers["requestTourist"] = """{"status":1}"""
        val plain = open()
        // Outside the login flow the visitor link opens HomeActivity and sends no requestTourist.
        plain.click(R.id.tv_walk)
        assertEquals(HomeActivity::class.java.name, shadowOf(plain).nextStartedActivity.component!!.className)
        assertEquals(0, backend.count("requestTourist"))

        val tourist = open("login")
        tourist.click(R.id.tv_walk)
        // Inside the login flow the visitor link sends is_tourist 1, and only then finishes and
        // opens HomeActivity.
        assertEquals(1, backend.body("requestTourist").getInt("is_tourist"))
        awaitMain { tourist.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(tourist).nextStartedActivity.component!!.className)

        val back = open("login")
        // Back inside the login flow clears the saved token and returns to LoginActivity.
        back.onBackPressed()
        assertNull(SaveUtil.getToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(back).nextStartedActivity.component!!.className)
    }
}
