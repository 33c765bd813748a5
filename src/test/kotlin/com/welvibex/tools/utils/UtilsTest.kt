/*
 * Tests for the utility classes. OkHttpUtils must call back exactly once on the main thread, for
 * failures as well as for a JSON post and a multipart upload. SaveUtil must start with fresh
 * defaults and share one token across its accessors. StringUtil.ifMoney, DateUtil.TimeYMDHM,
 * MD5Utils.sortMap and BooleanUtil.isPhone are checked against fixed cases. Reply records every
 * callback, and await() issues a call and waits until the first callback arrives.
 */
package com.welvibex.tools.utils

import android.os.Looper
import com.welvibex.tools.Backend
import com.welvibex.tools.awaitMain
import com.welvibex.tools.constant.ApiConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @get:Rule
    val backend = Backend()

    /** Records the one callback OkHttpUtils makes and whether it ran on the main thread. */
    private class Reply : OkHttpUtils.HttpCallBack {
        // Fields set by whichever callback runs. calls counts both kinds, so duplicates show.
        var data: JSONObject? = null
        var error: String? = null
        var calls = 0
        var onMain = true
        override fun onSuccess(data: JSONObject) = got { this.data = data }
        // A null message is stored as "null", so error != null proves onError ran.
        override fun onError(meg: String?) = got { error = meg ?: "null" }
        private fun got(set: () -> Unit) {
            // onMain is ANDed in, so a single callback off the main looper leaves it false.
            calls++; set(); onMain = onMain && Looper.myLooper() == Looper.getMainLooper()
        }
    }

    /**
     * Returns the Reply once at least one callback has landed.
     */
    private fun await(call: (Reply) -> Unit) = Reply().also { r -> call(r); awaitMain { r.calls > 0 } }

    @Test
    fun okHttpFailuresReachOnErrorOnMainThread() {
        // An HTML body makes JSON parsing fail.
        backend.answers["requestConfig"] = "<html>busy</html>"
        val http = OkHttpUtils.getInstance()
        listOf<(Reply) -> Unit>(
            { http.postJson(ApiConfig.requestUser, "{}", it) }, // unanswered: 404
            { http.getJson(ApiConfig.requestConfig, null, it) }, // body not JSON
            { http.uploadFile(ApiConfig.requestUploadVideo, null, null, it) }, // no file
        ).forEachIndexed { i, call ->
            val r = await(call)
            // One more main-thread pass, so a late duplicate callback would raise calls above 1.
            awaitMain { true }
            assertTrue("case $i", r.error != null && r.data == null && r.calls == 1 && r.onMain)
        }
        // An upload with no file must fail before any request is sent.
        assertEquals(0, backend.count("requestUploadVideo"))
    }

    @Test
    fun postJsonSendsJsonAndDeliversReply() {
        backend.answers["requestUser"] = """{"status":1,"name":"n1"}"""
        val r = await { OkHttpUtils.getInstance().postJson(ApiConfig.requestUser, """{"token":"t1"}""", it) }
        assertEquals("n1", r.data!!.getString("name"))
        assertTrue(r.onMain && r.error == null)
        assertEquals("t1", backend.body("requestUser").getString("token"))
        assertTrue(backend.request("requestUser").getHeader("Content-Type")!!.startsWith("application/json"))
    }

    @Test
    fun uploadFileSendsMultipartFilePart() {
        backend.answers["requestUploadVideo"] = """{"result":"ok"}"""
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "rec.mp4").apply { writeText("MOVIE") }
        val r = await { OkHttpUtils.getInstance().uploadFile(ApiConfig.requestUploadVideo, null, file, it) }
        assertEquals("ok", r.data!!.getString("result"))
        val req = backend.request("requestUploadVideo")
        assertTrue(req.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        // Reads a clone so the recorded body buffer is not consumed.
        val body = req.body.clone().readUtf8()
        assertTrue(body, body.contains("name=\"file\"; filename=\"rec.mp4\"") && body.contains("MOVIE"))
    }

    @Test
    fun saveUtilFreshDefaultsAndOneToken() {
        assertTrue(SaveUtil.audio)
        // The fresh defaults are delayTime 0, frames 60, orientation 0 and video 0.
        assertEquals(listOf(0, 60, 0, 0), listOf(SaveUtil.delayTime, SaveUtil.frames, SaveUtil.orientation, SaveUtil.video))
        // The chain is null only if all three token accessors return null.
        assertNull(SaveUtil.token ?: SaveUtil.getToken() ?: SaveUtil.INSTANCE.getToken())
        SaveUtil.setToken("t1")
        // The static setter and the INSTANCE getter see the same value.
        assertEquals(listOf("t1", "t1"), listOf(SaveUtil.token, SaveUtil.INSTANCE.getToken()))
        SaveUtil.token = null
        assertNull(SaveUtil.getToken())
    }

    @Test
    fun stringUtilIfMoney() {
        // Trailing zeros and surrounding spaces are dropped. Null, empty and non-numeric input
        // give "0".
        val cases = mapOf("68.00" to "68", "9.90" to "9.9", "0.00" to "0", "100" to "100", " 30.5 " to "30.5",
            null to "0", "" to "0", "abc" to "0")
        cases.forEach { (money, shown) -> assertEquals("$money", shown, StringUtil.ifMoney(money)) }
    }

    @Test
    fun dateUtilTimeYMDHM() {
        val zone = TimeZone.getDefault()
        // GMT is set so the formatted text is fixed. The finally block restores the zone so other
        // tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"))
        try {
            assertEquals("1970-01-01 00:00", DateUtil.TimeYMDHM("0"))
            // The input is in milliseconds, so seconds are multiplied by 1000.
            assertEquals("2023-11-14 22:13", DateUtil.TimeYMDHM((1700000000 * 1000L).toString()))
            // Input that cannot be parsed is returned unchanged.
            assertEquals("abc", DateUtil.TimeYMDHM("abc"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun md5UtilsSortMap() {
        val map = hashMapOf<String, String?>("version" to "1", "mer_order_no" to "o", "mer_no" to "m",
            "mer_key" to "k", "accsplit_flag" to null, "Z" to "z")
        val sorted = MD5Utils.sortMap(map)
        // Keys follow String natural order: uppercase "Z" sorts before lowercase, and "mer_key" <
        // "mer_no" < "mer_order_no".
        assertEquals(listOf("Z", "accsplit_flag", "mer_key", "mer_no", "mer_order_no", "version"), sorted.keys.toList())
        // Keys with null values are kept.
        assertTrue(sorted.containsKey("accsplit_flag") && sorted["accsplit_flag"] == null)
        map["a"] = "late"
        // The sorted map is separate from the input, so later changes to the input do not appear
        // in it.
        assertFalse(sorted.containsKey("a"))
    }

    @Test
    fun booleanUtilIsPhone() {
        // Eleven digits starting 13, 19 or 14 are accepted.
        listOf("13800138000", "19999999999", "14700000000").forEach { assertTrue(it, BooleanUtil.isPhone(it)) }
        // Rejected: a second digit of 2 or 0, a first digit other than 1, 10 or 12 digits, a
        // letter, a leading space, a +86 prefix and empty input.
        listOf("12345678901", "10000000000", "23800138000", "1380013800", "138001380000", "1380013800a",
            " 13800138000", "+8613800138000", "").forEach { assertFalse(it, BooleanUtil.isPhone(it)) }
    }
}
