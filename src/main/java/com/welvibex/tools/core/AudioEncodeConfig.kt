/*
 * Immutable audio settings that ScreenRecorder uses to set up both the AudioRecord microphone
 * input and the audio encoder.
 */
package com.welvibex.tools.core

import android.media.MediaFormat

/** Audio encoder settings; [codec] is the preferred encoder name, [mime] its fallback type. */
class AudioEncodeConfig(
    val codec: String,
    val mime: String,
    val bitrate: Int,
    val sampleRate: Int,
    val channelCount: Int,
    val profile: Int
) {

    fun toMediaFormat(): MediaFormat {
        // channelCount also chooses the microphone mask in ScreenRecorder.startAudio, where 2
        // means stereo and any other value means mono.
        val format = MediaFormat.createAudioFormat(mime, sampleRate, channelCount)
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        // The AAC profile is set whatever the mime is; the value is expected to be one of
        // MediaCodecInfo.CodecProfileLevel's AAC object types.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile)
        return format
    }

    override fun toString(): String =
        "AudioEncodeConfig{codec=$codec, mime=$mime, bitrate=$bitrate, sampleRate=$sampleRate, " +
                "channelCount=$channelCount, profile=$profile}"
}
