package com.welvibex.tools.ui.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Shows the preview of the camera passed to [init] while its surface exists. Opening, switching and
 * releasing the camera stay with the caller.
 */
class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    private var camera: Camera? = null

    init {
        holder.addCallback(this)
    }

    fun init(camera: Camera?) {
        this.camera = camera
        if (holder.surface?.isValid == true) {
            startPreview(holder)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (holder.surface?.isValid != true) return
        stopPreview()
        startPreview(holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopPreview()
    }

    private fun startPreview(holder: SurfaceHolder) {
        val c = camera ?: return
        // The caller may have released this camera already (switch or resize), which makes every call throw.
        try {
            c.setPreviewDisplay(holder)
            c.startPreview()
        } catch (e: Exception) {
            Log.e("CameraView", "start preview failed", e)
        }
    }

    private fun stopPreview() {
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.e("CameraView", "stop preview failed", e)
        }
    }
}
