package com.welvibex.tools

import android.os.Looper
import com.welvibex.tools.constant.ApiConfig
import com.welvibex.tools.utils.OkHttpUtils
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** A MockWebServer that answers ApiConfig's endpoints by name (`answers["requestUser"] = "{…}"`), for tests. */
class Backend : ExternalResource() {
    val answers = HashMap<String, String>()
    /** While set, answers wait, as on a slow network. */
    @Volatile var held = false
    val requests = CopyOnWriteArrayList<Pair<String, RecordedRequest>>()
    private val server = MockWebServer()

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val name = request.requestUrl!!.encodedPath.substringAfterLast('/')
                requests += name to request
                while (held) Thread.sleep(5)
                return answers[name]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        ApiConfig.BASE_URL = server.url("/").toString()
    }

    override fun after() = server.shutdown()

    /** The JSON body of the last request to [name], once it has come. */
    fun body(name: String): JSONObject = JSONObject(request(name).body.clone().readUtf8())

    fun request(name: String): RecordedRequest {
        awaitMain { requests.any { it.first == name } }
        return requests.last { it.first == name }.second
    }

    fun count(name: String) = requests.count { it.first == name }
}

/** Runs the main looper until [done] holds: HTTP callbacks come from OkHttp's threads through it. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}

/** Runs the main looper until every request of the app has been answered and its callback has run. */
fun awaitHttpIdle() {
    val client = OkHttpUtils::class.java.getDeclaredField("client").apply { isAccessible = true }
        .get(OkHttpUtils.getInstance()) as OkHttpClient
    awaitMain { client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}
