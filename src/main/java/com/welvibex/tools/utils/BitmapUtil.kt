package com.welvibex.tools.utils

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Log
import com.welvibex.tools.base.BaseApplication
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object BitmapUtil {

    /**
     * Writes the bitmap as PNG to Pictures/Screenshots, named like the recordings
     * ("Screenshots-<yyyyMMdd-HHmmss>.png"). Returns the file, or null when it could not be written.
     */
    fun saveBitmap(bitmap: Bitmap): File? {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots")
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("BitmapUtil", "cannot create $dir")
            return null
        }
        val file = File(dir, "Screenshots-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date()) + ".png")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Let the gallery see it; a failure here does not undo the save.
            runCatching {
                MediaScannerConnection.scanFile(BaseApplication.mContext, arrayOf(file.absolutePath), arrayOf("image/png"), null)
            }
            file
        } catch (e: Exception) {
            Log.e("BitmapUtil", "saveBitmap failed", e)
            null
        }
    }
}
