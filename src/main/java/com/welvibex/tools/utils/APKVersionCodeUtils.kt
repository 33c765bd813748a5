package com.welvibex.tools.utils

import android.content.Context
import android.content.pm.PackageManager

object APKVersionCodeUtils {

    /** The application label, or null if it can't be read. */
    fun getAppName(context: Context?): String? {
        context ?: return null
        return try {
            context.applicationInfo.loadLabel(context.packageManager).toString()
        } catch (e: Exception) {
            null
        }
    }

    /** versionName from the manifest, "" if unknown. */
    fun getVerName(context: Context?): String {
        context ?: return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The UMENG_CHANNEL meta-data of the application, or null if absent. */
    fun getChannelName(context: Context?): String? {
        context ?: return null
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("UMENG_CHANNEL")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
