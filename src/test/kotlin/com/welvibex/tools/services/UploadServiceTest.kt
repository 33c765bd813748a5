/*
 * Drives the upload path from start to finish. UploadService.upload only leaves a start intent
 * behind, and the test hands that intent to a service built by Robolectric. The mock backend
 * records the multipart request, so the file part and the toast showing the server's result can be
 * checked.
 */
package com.welvibex.tools.services

import com.welvibex.tools.Backend
import com.welvibex.tools.awaitMain
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadServiceTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun uploadsTheRecordingAsFilePartAndToastsTheResult() {
        backend.answers["requestUploadVideo"] = """{"status":1,"result":"上传成功"}"""
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.filesDir, "rec.mp4").apply { writeText("mp4data") }
        UploadService.upload(app, file)
        // Robolectric only records startService intents, so the intent is taken from the shadow
        // application and delivered by hand through create and startCommand.
        val started = shadowOf(app).nextStartedService
        Robolectric.buildService(UploadService::class.java, started).create().startCommand(0, 1)

        val body = backend.request("requestUploadVideo").body.readUtf8()
        // The part must be named "file" and keep the recording's own file name. The body is the
        // failure message, so a mismatch prints what was actually sent.
        assertTrue(body, body.contains("name=\"file\"; filename=\"rec.mp4\""))
        assertTrue(body.contains("mp4data"))
        awaitMain { ShadowToast.getTextOfLatestToast() == "上传成功" }
    }
}
