package com.welvibex.tools.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object WindowPermissionCheck {

    /** True if overlays may be drawn; otherwise opens the overlay-permission screen and returns false. */
    fun checkPermission(activity: Activity?): Boolean {
        activity ?: return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) return true
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        )
        return false
    }
}
