package com.welvibex.tools.utils

import android.content.Context
import android.content.SharedPreferences
import com.welvibex.tools.base.BaseApplication

/**
 * Login token and recorder settings, kept in SharedPreferences. Defaults match a fresh install:
 * floating windows on, audio on, no countdown, and "自动" for orientation, quality and frame rate.
 */
object SaveUtil {
    private const val FILE = "save_util"

    private val sp: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    // The token is read three ways (SaveUtil.token, getToken(), INSTANCE.getToken() in the member check), hence the renamed accessors.
    var token: String?
        @JvmName("readToken") get() = sp.getString("token", null)
        @JvmName("writeToken") set(value) {
            if (value == null) sp.edit().remove("token").apply() else sp.edit().putString("token", value).apply()
        }

    fun getToken(): String? = token

    fun setToken(value: String?) {
        token = value
    }

    val INSTANCE: SaveUtil
        get() = this

    var floatWindow: Boolean
        get() = sp.getBoolean("floatWindow", true)
        set(value) = sp.edit().putBoolean("floatWindow", value).apply()

    /** Keep recording while the screen is off. */
    var lockContinue: Boolean
        get() = sp.getBoolean("lockContinue", false)
        set(value) = sp.edit().putBoolean("lockContinue", value).apply()

    /** Shaking the phone stops the recording. */
    var shakeStop: Boolean
        get() = sp.getBoolean("shakeStop", false)
        set(value) = sp.edit().putBoolean("shakeStop", value).apply()

    /** Camera overlay window. */
    var camera: Boolean
        get() = sp.getBoolean("camera", false)
        set(value) = sp.edit().putBoolean("camera", value).apply()

    /** Record the microphone. */
    var audio: Boolean
        get() = sp.getBoolean("audio", true)
        set(value) = sp.edit().putBoolean("audio", value).apply()

    /** 0 auto, 1 landscape, 2 portrait. */
    var orientation: Int
        get() = sp.getInt("orientation", 0)
        set(value) = sp.edit().putInt("orientation", value).apply()

    fun IsOrientation(): Boolean = orientation == 2

    /** Countdown before recording, in seconds (0 = none). */
    var delayTime: Int
        get() = sp.getInt("delayTime", 0)
        set(value) = sp.edit().putInt("delayTime", value).apply()

    /** Quality index: 0 auto, 1 low, 2 standard, 3 high. */
    var video: Int
        get() = sp.getInt("video", 0)
        set(value) = sp.edit().putInt("video", value).apply()

    /** Frame rate; "自动" stores 60. */
    var frames: Int
        get() = sp.getInt("frames", 60)
        set(value) = sp.edit().putInt("frames", value).apply()
}
