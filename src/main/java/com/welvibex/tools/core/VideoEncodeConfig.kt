/*
 * Immutable video encoder settings. ScreenRecorder configures its surface-input encoder from
 * toMediaFormat() and tries codec by name before falling back to any encoder for mime. toString
 * gives a one-line summary for logs.
 */
package com.welvibex.tools.core

import android.media.MediaCodecInfo
import android.media.MediaFormat

/** Video encoder settings; [codec] is the preferred encoder name, [mime] its fallback type. */
class VideoEncodeConfig(
    val width: Int,
    val height: Int,
    val bitrate: Int,
    val framerate: Int,
    val iframe: Int,
    val codec: String,
    val mime: String,
    val profileLevel: MediaCodecInfo.CodecProfileLevel?
) {

    /** Format for a surface-input encoder. */
    fun toMediaFormat(): MediaFormat {
        val format = MediaFormat.createVideoFormat(mime, width, height)
        // COLOR_FormatSurface tells the encoder that frames come from createInputSurface rather
        // than from byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        // Bit rate is in bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate)
        // The interval is in seconds; for example, iframe 1 at framerate 30 asks for a key frame
        // about every 30 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframe)
        // Profile and level are optional, and without them the encoder uses its own defaults.
        if (profileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile)
            format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level)
        }
        return format
    }

    override fun toString(): String {
        val level = if (profileLevel == null) "none" else "${profileLevel.profile}/${profileLevel.level}"
        return "VideoEncodeConfig{${width}x$height, bitrate=$bitrate, framerate=$framerate, " +
                "iframe=$iframe, codec=$codec, mime=$mime, profileLevel=$level}"
    }
}
