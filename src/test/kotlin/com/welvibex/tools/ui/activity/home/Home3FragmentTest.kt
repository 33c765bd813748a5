/*
 * Robolectric tests of the third home tab. They cover the records grid with select-all and delete,
 * the recycle-bin card, member downloads, the VIP purchase popup for non-members, and the
 * per-video and recycle menus. Before each test the token is set to "t1". videos() sets the single
 * answer that feeds both the grid and the card. open() builds HomeActivity, switches to the tab
 * and waits for HTTP to go idle. Popup menus live in their own windows, so onScreen() searches
 * every window's views rather than the activity's.
 */
package com.welvibex.tools.ui.activity.home

import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.inspector.WindowInspector
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.tools.Backend
import com.welvibex.tools.R
import com.welvibex.tools.awaitHttpIdle
import com.welvibex.tools.awaitMain
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.ui.activity.HomeActivity
import com.welvibex.tools.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Home3FragmentTest {
    @get:Rule
    val backend = Backend()
    /**
     * The controller is kept instead of the bare activity so tests can pause and resume it, which
     * reloads the lists.
     */
    private lateinit var controller: ActivityController<HomeActivity>
    /**
     * Re-reads the controller on every access.
     */
    private val activity get() = controller.get()

    @Before
    fun token() = SaveUtil.setToken("t1")

    /**
     * A null size is written as JSON null, otherwise as a quoted string, for example "size":"3.5".
     * long_link is BASE_URL plus link. The default link "v<id>.mp4" is the backend key a download
     * of that video hits.
     */
    private fun video(id: Int, title: String, time: Long = 0, size: String? = null, link: String = "v$id.mp4") =
        """{"id":$id,"title":"$title","time":$time,"size":${size?.let { "\"$it\"" }},"long_link":"${ApiConfig.BASE_URL}$link"}"""

    /** Both lists (type 3 and type -1) come from requestVideoListByToken: the grid shows all, the card the first. */
    private fun videos(vararg items: String) {
        // The items go into data[0].list. Calling it with no items answers an empty list.
        backend.answers["requestVideoListByToken"] = """{"data":[{"list":[${items.joinToString(",")}]}]}"""
    }

    private fun settle() = awaitHttpIdle()

    private fun open() {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity.findViewById<View>(R.id.tab3).performClick()
        settle()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Waits for the holder at pos to be bound before returning its view. The !! would throw if it
     * were still missing.
     */
    private fun cell(pos: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rvRecord)
        awaitMain { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The view with [id] in the floating windows (menus) or pop-ups now on screen. */
    private fun onScreen(id: Int): View = WindowInspector.getGlobalWindowViews().mapNotNull { it.findViewById<View>(id) }.last()

    @Test
    fun gridSelectAllThenDeletePostsTheSelectedIds() {
        videos(video(11, "Trip"), video(12, "Cat"))
        open()
        assertEquals("Trip", cell(0).findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("Cat", cell(1).findViewById<TextView>(R.id.tvTitle).text)

        click(R.id.lin_video)
        click(R.id.video_edit_select)
        // After select-all, the button label switches to "取消全选".
        assertEquals("取消全选", text(R.id.video_edit_select))
        assertTrue(cell(1).findViewById<CheckBox>(R.id.cbCheck).isChecked)
        backend.answers["requestDeleteComplete"] = "{}"
        click(R.id.lin_video_del)
        // The list is emptied before the reload that follows the delete, so the final count of 0
        // shows the grid was refetched.
        videos()
        val body = backend.body("requestDeleteComplete")
        // The ids are posted in grid order.
        assertEquals("[11,12]", body.getJSONArray("file_id").toString())
        assertEquals("t1", body.getString("token"))
        settle()
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rvRecord).adapter!!.itemCount)
    }

    @Test
    fun recycleCardShowsOnceTheBinFillsWithTimeAsHoursColonPaddedMinutes() {
        videos()
        open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomLayout).visibility)
        // A time of 125 seconds is expected as "2:05", that is, 2 minutes and 5 padded seconds. A
        // size of "3.5" gets the "M" suffix.
        videos(video(1, "a", time = 125, size = "3.5"))
        // Pausing and resuming makes the fragment request the list again.
        controller.pause().resume()
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomLayout).visibility)
        assertEquals("a", text(R.id.tvTitleRecy))
        assertEquals("3.5M", text(R.id.tvSizeRecy))
        assertEquals("2:05", text(R.id.tvTimeRecy))
        // The expected strings are 672 s → "11:12", 120 s → "2:00", 7 s → "00:07" and 0 s →
        // "00:00". The minutes appear as "00" only when they are zero.
        val shown = listOf(672L, 120L, 7L, 0L).map {
            videos(video(1, "", time = it))
            controller.pause().resume()
            settle()
            text(R.id.tvTimeRecy)
        }
        assertEquals(listOf("11:12", "2:00", "00:07", "00:00"), shown)
        // The blank title left by the last loop falls back to "标题", and the null size shows "0M".
        assertEquals("标题", text(R.id.tvTitleRecy))
        assertEquals("0M", text(R.id.tvSizeRecy))
    }

    @Test
    fun memberDownloadsSelectedVideosInsideToolsFolderOnly() {
        backend.answers["requestUser"] = """{"data":{"member_type":2}}"""
        // escape.mp4 has an answer so that any request for it would be counted. The final
        // assertion requires it was never fetched.
        backend.answers["escape.mp4"] = "BAD"
        backend.answers["clip.mp4"] = "MP4"
        videos(video(1, "../../escape", link = "escape.mp4"), video(2, "sub/clip", link = "clip.mp4"))
        open()
        click(R.id.lin_video)
        click(R.id.video_edit_select)
        click(R.id.lin_video_price)
        var opened: Intent? = null
        // Keeps polling until some activity is started; its data URI path is the saved file.
        awaitMain { opened = shadowOf(activity).nextStartedActivity; opened != null }
        val file = File(opened!!.data!!.path!!)
        val tools = Environment.getExternalStoragePublicDirectory("Tools")
        // The "sub/clip" title puts the file in Tools/sub, compared through canonical paths.
        assertEquals(File(tools, "sub").canonicalPath, file.parentFile!!.canonicalPath)
        assertTrue(file.name.startsWith("clip") && file.name.endsWith("video.mp4"))
        assertEquals("MP4", file.readText())
        assertEquals(0, backend.count("escape.mp4"))
    }

    @Test
    fun nonMemberGetsVipPopupAndBuysTheChosenTier() {
        backend.answers["requestUser"] = """{"data":{"member_type":1}}"""
        // Three tiers are answered. "18.00" is expected to be shown as "18元", and the second
        // tier's days as "90天".
        backend.answers["requestVipList"] = """{"data":[{"id":31,"money":"18.00","day_time":"30"},
            {"id":32,"money":"28","day_time":"90"},{"id":33,"money":"38","day_time":"365"}]}"""
        backend.answers["requestConfig"] = "{}"
        backend.answers["requestChannel"] = """{"data":[{"pay_status":"sand"}]}"""
        backend.answers["requestPayType"] = """{"data":[{"code":"sand"}]}"""
        backend.answers["requestPayItem"] = """{"data":{"mer_order_no":"o1"}}"""
        videos(video(1, "a"))
        open()
        click(R.id.lin_video)
        click(R.id.lin_video_price)
        // Before any video is selected, the price button only toasts.
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast())
        click(R.id.video_edit_select)
        click(R.id.lin_video_price)
        assertEquals("18元", (onScreen(R.id.price1_price) as TextView).text)
        assertEquals("90天", (onScreen(R.id.price2_time) as TextView).text)
        // Chooses the second tier, whose id 32 must appear as level_id in the pay request.
        onScreen(R.id.lin_price2).performClick()
        onScreen(R.id.btn_purchase).performClick()
        // app_id is sent as the number 2.
        assertEquals(2, backend.body("requestChannel").getInt("app_id"))
        val pay = backend.body("requestPayItem")
        assertEquals(32, pay.getInt("level_id"))
        assertEquals("sand", pay.getString("merchant_type"))
        assertEquals("t1", pay.getString("token"))
        settle()
        // With the payment not completed, the toast appears and v1.mp4 is never requested.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
        assertEquals(0, backend.count("v1.mp4"))
    }

    @Test
    fun recycleMenuRecoversOrDeletesCompletely() {
        videos(video(7, "old"))
        open()
        click(R.id.ivMoreRecycle)
        onScreen(R.id.tvRecover).performClick()
        // Recovering posts status "1" to requestDeleteVideo. Complete deletion goes to
        // requestDeleteComplete with "-1".
        val recover = backend.body("requestDeleteVideo")
        assertEquals(7, recover.getInt("file_id"))
        assertEquals("1", recover.getString("status"))
        click(R.id.ivMoreRecycle)
        onScreen(R.id.tvDeleteComplete).performClick()
        val delete = backend.body("requestDeleteComplete")
        assertEquals(7, delete.getInt("file_id"))
        assertEquals("-1", delete.getString("status"))
    }

    @Test
    fun videoMenuSavesRenamesWithTrimmedTitleAndDeletesToRecycleBin() {
        backend.answers["requestRename"] = "{}"
        backend.answers["v12.mp4"] = "MP4"
        videos(video(11, "Trip"), video(12, "Cat"))
        open()
        cell(1).findViewById<View>(R.id.ivMore).performClick()
        onScreen(R.id.tvSave).performClick()
        // Saving the second cell must open a file whose name starts with its title "Cat".
        awaitMain { shadowOf(activity).nextStartedActivity?.data?.lastPathSegment?.startsWith("Cat") == true }

        cell(1).findViewById<View>(R.id.ivMore).performClick()
        onScreen(R.id.tvRename).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The name is padded with spaces so the "Beach" assertion checks trimming.
        dialog.findViewById<EditText>(R.id.action_confirm_edit).setText("  Beach  ")
        dialog.findViewById<View>(R.id.action_confirm_ok).performClick()
        val rename = backend.body("requestRename")
        assertEquals(12, rename.getInt("file_id"))
        assertEquals("Beach", rename.getString("title"))
        settle()
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast())

        cell(0).findViewById<View>(R.id.ivMore).performClick()
        onScreen(R.id.tvDelete).performClick()
        // Deleting from the video menu uses requestDeleteVideo with status "-1", the same status
        // complete deletion uses.
        val delete = backend.body("requestDeleteVideo")
        assertEquals(11, delete.getInt("file_id"))
        assertEquals("-1", delete.getString("status"))
    }
}
