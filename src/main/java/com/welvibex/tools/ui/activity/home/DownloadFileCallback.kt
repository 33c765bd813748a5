/*
 * Reacts to a download's lifecycle for Home3Fragment. It logs the start and toasts on failure.
 * When the download finishes, it toasts, logs the saved file's size and publishes saveFile to the
 * device's media store. Progress events are only forwarded to the superclass.
 */
package com.welvibex.tools.ui.activity.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import cn.finalteam.okhttpfinal.FileDownloadCallback

import com.welvibex.tools.utils.toast
import com.wudao.supersend.utils.Logger

import java.io.File

class DownloadFileCallback(private val fragment: Home3Fragment, private val saveFile: File) :
        FileDownloadCallback() {
    override fun onFailure() {
        super.onFailure()
        fragment.toast("下载失败")
        Logger.d("Download", "下载失败")
    }

    override fun onDone() {
        super.onDone()
        fragment.toast("下载成功")
        Logger.d("Download", "下载成功 " + saveFile.length())
        // fragment.context is read when the download finishes, and it can be null by then if the
        // fragment has been detached. decodeFile returns null when the file is not a decodable
        // image.
        MediaStore.Images.Media.insertImage(
            fragment.context?.contentResolver,
            BitmapFactory.decodeFile(
                saveFile.absolutePath
            ),
            saveFile.name,
            null
        )
        // This broadcast asks the media scanner to index the file at its own path, separately from
        // the MediaStore entry inserted above.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(saveFile)
        fragment.context?.sendBroadcast(intent)
    }

    override fun onProgress(progress: Int, networkSpeed: Long) {
        super.onProgress(progress, networkSpeed)
    }

    override fun onStart() {
        super.onStart()
        Logger.d("Download", "开始下载")
    }
}
