/*
 * Runs the record tab of HomeActivity under Robolectric with fake media codecs, overlay permission
 * and one front camera. It stands in for the system's screen-capture grant through a proxy
 * IMediaProjection. Tests tap the tab's tiles or the floating windows that the setup's first tap
 * builds. They then check the status text, the virtual display, the notification, the uploaded
 * file name and the encoder formats gathered in formats. Teardown destroys the activity and
 * removes each floating window so later tests start without stale overlays.
 */
package com.welvibex.tools.ui.activity.home

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.display.DisplayManager
import android.media.MediaCrypto
import android.media.MediaFormat
import android.media.MediaFormat.*
import android.hardware.Camera
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.os.Binder
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.tools.R
import com.welvibex.tools.awaitMain
import com.welvibex.tools.ui.activity.HomeActivity
import com.welvibex.tools.utils.SaveUtil
import com.yhao.floatwindow.FloatWindow
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Home1FragmentTest {
    /**
     * Collects each MediaFormat configured on a fake codec. The synchronized wrapper lets codec
     * callbacks and the test thread share it.
     */
    private val formats = Collections.synchronizedList(ArrayList<MediaFormat>())
    /**
     * The controller is kept so that teardown and the camera test can drive the activity's
     * lifecycle.
     */
    private val controller = Robolectric.buildActivity(HomeActivity::class.java)
    private lateinit var activity: HomeActivity
    /** Where the recorder writes its videos. */
    private val recordings get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screenshots")
    /**
     * The record label shows one text while recording and another while idle.
     */
    private val status get() = activity.findViewById<TextView>(R.id.tvRecordStatus).text.toString()

    @Before
    fun openRecordTab() {
        // The fake codec has 8192-byte buffers, and process copies input to output unchanged.
        // onConfigured records the format the app asked for.
        val codec = ShadowMediaCodec.CodecConfig(8192, 8192, object : ShadowMediaCodec.CodecConfig.Codec {
            override fun process(input: ByteBuffer, output: ByteBuffer) { output.put(input) }
            override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) { formats += format }
        })
        // createByCodecName of a name missing from the codec list is served from the decoder table
        listOf("OMX.google.h264.encoder", MIMETYPE_VIDEO_AVC, "OMX.google.aac.encoder", MIMETYPE_AUDIO_AAC)
            .forEach { ShadowMediaCodec.addEncoder(it, codec); ShadowMediaCodec.addDecoder(it, codec) }
        // Overlays must be allowed for FloatWindow to add its windows.
        ShadowSettings.setCanDrawOverlays(true)
        // The camera window needs a camera to open, so one front camera is registered.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        activity = controller.setup().get()
        tap(R.id.startRecordLayout) // the first tap builds the floating windows
    }

    @After
    fun closeWindows() { // FloatWindow keeps its windows by tag in a static map that outlives the test
        // The camera test destroys the activity itself, so teardown skips that step if it is
        // already done.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        listOf("functionView1_small", "functionView2", "functionView2_small", "functionView3", "functionView4").forEach { FloatWindow.destroy(it) }
        // Runs any removals posted to the main looper before the next test.
        idle()
    }

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Searches every window for the id and takes the match in the window added last.
     */
    private fun overlay(id: Int): View = WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.findViewById<View>(id) }.last()

    /**
     * Advances the paused main looper's clock by ms and runs the tasks due by then. A value of 0
     * runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Answers the screen-capture request [code] as the system does: RESULT_OK with a projection token; tells whether it was stopped. */
    private fun grantCapture(code: Int = 1): () -> Boolean {
        // Consumes the pending capture request, whose request code must match: 1 for recording and
        // 22 for screenshots.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(code, request.requestCode)
        val binder = Binder()
        var callback: IMediaProjectionCallback? = null
        var stopped = false
        // A dynamic proxy implements the hidden IMediaProjection interface. start keeps the
        // callback and stop sets stopped and calls onStop. Each method returns a default for its
        // return type: the binder, true, 0 or null.
        val projection = Proxy.newProxyInstance(IMediaProjection::class.java.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, args ->
            when (m.name) {
                "start" -> callback = args[0] as IMediaProjectionCallback
                "stop" -> { stopped = true; callback?.onStop() }
            }
            when (m.returnType) {
                IBinder::class.java -> binder
                java.lang.Boolean.TYPE -> true
                Integer.TYPE -> 0
                else -> null
            }
        }
        // attachInterface makes queryLocalInterface return the proxy, so the platform wraps it
        // without any IPC.
        binder.attachInterface(projection as IMediaProjection, "android.media.projection.IMediaProjection")
        val data = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) })
        // Delivers RESULT_OK with the binder in the projection extra, as the system's consent
        // screen would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
        // The returned function reads stopped when called, so it can be checked after the delay.
        return { stopped }
    }

    /**
     * The upload intent carries the recorded File as a serializable extra, and reading the intent
     * consumes it.
     */
    private fun uploaded() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.getSerializableExtra("file") as File

    /** The encoders the last recording configured: "WxH@fps/bitrate", then "aac rate/channels" with sound. */
    private fun encoded() = formats.joinToString { f ->
        if (f.getString(KEY_MIME) == MIMETYPE_VIDEO_AVC) "${f.getInteger(KEY_WIDTH)}x${f.getInteger(KEY_HEIGHT)}@${f.getInteger(KEY_FRAME_RATE)}/${f.getInteger(KEY_BIT_RATE)}"
        else "aac ${f.getInteger(KEY_SAMPLE_RATE)}/${f.getInteger(KEY_CHANNEL_COUNT)}"
    }.also { formats.clear() }

    @Test
    fun grantedCaptureRecordsUntilNotificationStopThenUploadsMp4() {
        tap(R.id.startRecordLayout)
        // Granting capture starts recording at once when no delay is set.
        grantCapture()
        assertEquals("结束录制", status)
        // The recorder creates a virtual display with this name at the default 720x1280.
        val display = activity.getSystemService(DisplayManager::class.java).displays.single { it.name == "ScreenRecorder-display0" }
        assertEquals("720x1280", "${display.width}x${display.height}")
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        awaitMain { notifications.allNotifications.isNotEmpty() }

        // The single notification has one action, and sending it stops recording just as its
        // button would.
        notifications.allNotifications.single().actions.single().actionIntent.send()
        idle()
        val file = uploaded()
        assertEquals(recordings, file.parentFile)
        // The name pattern is Screenshots-, eight date digits, six time digits, then the size.
        assertTrue(file.name, file.name.matches(Regex("Screenshots-\\d{8}-\\d{6}-720x1280\\.mp4")))
        // The defaults are 720x1280 at 60 fps and 800000 bps, plus mono AAC at 44100 Hz, with
        // sound on.
        assertEquals("720x1280@60/800000, aac 44100/1", encoded())
        assertEquals("开始录制", status)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun delaySettingShowsCountdownOverlayBeforeRecording() {
        // A delay of 3 seconds puts an animated countdown overlay before recording.
        SaveUtil.delayTime = 3
        tap(R.id.startRecordLayout)
        grantCapture()
        val countdown = overlay(R.id.animLayout).rootView
        assertEquals(View.VISIBLE, countdown.visibility)
        assertNotNull((overlay(R.id.ivAnim) as ImageView).drawable)
        // The status does not change while the countdown runs.
        assertEquals("开始录制", status)
        // 3100 ms passes the 3-second countdown, after which the overlay hides and recording
        // starts.
        idle(3100)
        assertEquals(View.GONE, countdown.visibility)
        assertEquals("结束录制", status)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native ImageReader never runs out of frames
    fun screenshotUsesItsOwnGrantAfterTheDelayAndRecordingGoesOn() {
        // functionLayout1 turns on the screenshot tool, whose small window is used below.
        tap(R.id.functionLayout1)
        tap(R.id.startRecordLayout)
        grantCapture()
        // Each screenshot asks for its own grant with code 22. The screenshot's projection is
        // stopped 1000 ms after the delay, so after 1000 ms for delay 0 and after 4000 ms for
        // delay 3.
        for (delay in listOf(0, 3)) {
            SaveUtil.delayTime = delay
            overlay(R.id.screenShots_small).performClick()
            val stopped = grantCapture(22)
            idle(delay * 1000L + 1000)
            assertTrue(stopped())
        }
        awaitMain { recordings.listFiles()!!.any { it.length() > 0 } } // a recording stopped before its first sample is deleted
        tap(R.id.startRecordLayout) // the recording ran on, so this stops and uploads it
        assertTrue(uploaded().exists())
        SaveUtil.delayTime = 0
        tap(R.id.startRecordLayout)
        // A new recording reuses the earlier grant: the status changes and no capture request is
        // left pending.
        assertEquals("结束录制", status)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun cameraWindowFollowsTheResizeDragAndReleasesTheCameraOnDestroy() {
        val handle = overlay(R.id.ivSize)
        // ACTION_DOWN at x 100, then moves to x 200 and x 300, with y = 400 − x. The camera view's
        // width is read after each event.
        val widths = listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 300f).map { (action, at) ->
            handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, 400 - at, 0))
            overlay(R.id.cameraView).layoutParams.width
        }
        // A 100-pixel drag to the right widens the view by 100.
        assertEquals(widths[1] + 100, widths[2])
        // Height follows width at a ratio of 750 to 400, using integer division.
        assertEquals(widths[2] * 750 / 400, overlay(R.id.cameraView).layoutParams.height)
        // The fragment's private camera field is read by reflection to reach the opened Camera.
        val camera = Home1Fragment::class.java.getDeclaredField("camera").apply { isAccessible = true }
            .get(activity.supportFragmentManager.fragments.first { it is Home1Fragment }) as Camera
        controller.pause().stop().destroy()
        // Destroying the activity must release the camera.
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun paintOverlayDrawsInChosenColourAndErases() {
        // functionLayout2 opens the paint tool, and paintSmall then opens its canvas.
        tap(R.id.functionLayout2)
        overlay(R.id.paintSmall).performClick()
        overlay(R.id.v2_color).performClick()
        // Gives the colour list 100 ms to lay out before its seventh swatch is tapped.
        idle(100)
        (overlay(R.id.rvColor) as RecyclerView).getChildAt(6).performClick()
        val doodle = (overlay(R.id.middleContainer) as ViewGroup).getChildAt(0)
        stroke(doodle)
        // The chosen colour must appear in the drawn pixels.
        assertTrue(pixels(doodle).contains(0xFF00A2FF.toInt()))
        overlay(R.id.v2_clear).performClick()
        stroke(doodle)
        // After v2_clear a new stroke leaves every pixel 0, so strokes erase instead of painting.
        assertTrue(pixels(doodle).all { it == 0 })
    }

    /**
     * Draws a diagonal stroke from (20,20) to (140,140).
     */
    private fun stroke(v: View) = listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 140f)
        .forEach { (action, at) -> v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0)) }

    /**
     * Draws the view into an ARGB_8888 bitmap and returns all its pixels. The view must already
     * have a non-zero size.
     */
    private fun pixels(v: View): IntArray {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        return IntArray(v.width * v.height).also { bitmap.getPixels(it, 0, v.width, 0, 0, v.width, v.height) }
    }

    @Test
    fun qualityOrientationFramesAndSoundPickTheEncoderSettings() {
        // (SaveUtil.video, orientation, frames): video 1 is 480x360, 3 is 1920x1080; orientation 1 landscape, 2 portrait
        val cases = listOf(
            Triple(listOf(1, 1, 25), false, "480x360@25/800000, aac 44100/1"),
            Triple(listOf(3, 2, 30), true, "1080x1920@30/800000"), // functionLayout4 turns the sound off
            Triple(listOf(3, 1, 60), false, "1920x1080@60/800000"),
        )
        // Only the first case needs a grant, because later recordings reuse it. Sound, once turned
        // off in case 2, stays off in case 3.
        cases.forEachIndexed { i, (setting, toggleSound, expected) ->
            SaveUtil.video = setting[0]
            // Orientation 2 swaps the size to portrait (1080x1920), while 1 keeps it landscape.
            SaveUtil.orientation = setting[1]
            SaveUtil.frames = setting[2]
            if (toggleSound) tap(R.id.functionLayout4)
            tap(R.id.startRecordLayout)
            if (i == 0) grantCapture()
            assertEquals("结束录制", status)
            tap(R.id.startRecordLayout)
            // The file name ends with the size part of the expected encoder string.
            assertTrue(uploaded().name.endsWith("-" + expected.substringBefore('@') + ".mp4"))
            assertEquals(expected, encoded())
        }
    }
}
