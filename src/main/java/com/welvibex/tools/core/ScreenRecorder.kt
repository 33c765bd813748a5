/*
 * Records a virtual display, and optionally the microphone, into an mp4 through MediaCodec
 * encoders and a MediaMuxer. start() launches a private HandlerThread and posts prepare(), which
 * opens the muxer and the video encoder, points the display at the encoder's input surface and, if
 * audio is set, starts the microphone and an audio encoder. A self-reposting step runnable then
 * feeds microphone PCM and drains both encoders. The muxer starts only once every track has its
 * output format, and samples that arrive earlier wait in pending. quit() posts finish(), which
 * ends the streams, releases everything, deletes an empty output and calls onStop; all callbacks
 * arrive on the recorder thread.
 */
package com.welvibex.tools.core

import android.hardware.display.VirtualDisplay
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Encodes what [display] shows (and the microphone when [audio] is set) into an mp4 at [dstPath].
 * All codec, microphone and muxer work runs on the recorder's own HandlerThread.
 */
class ScreenRecorder(
    private val video: VideoEncodeConfig,
    private val audio: AudioEncodeConfig?,
    private val display: VirtualDisplay?,
    private val dstPath: String
) {

    /**
     * All three methods run on the recorder thread. onStart may never come if setup fails,
     * onRecording gets the microsecond timestamp of each video sample written, and onStop comes at
     * most once.
     */
    interface Callback {
        fun onStop(error: Throwable?)
        fun onStart()
        fun onRecording(presentationTimeUs: Long)
    }

    /**
     * A copied encoder output that waits in pending until the muxer starts; kind indexes tracks.
     */
    private class Sample(val kind: Int, val data: ByteBuffer, val info: MediaCodec.BufferInfo)

    val savedPath: String
        get() = dstPath

    /**
     * Read from the recorder thread, so set it before start().
     */
    private var callback: Callback? = null
    private val thread = HandlerThread("ScreenRecorder")
    /**
     * Volatile because start() sets it on the calling thread, while the step loop and quit() read
     * it from other threads.
     */
    @Volatile private var handler: Handler? = null
    /**
     * Set once, by finish() or by quit() before start; after that the step loop stops and start()
     * and finish() return at once.
     */
    private val finished = AtomicBoolean(false)

    private var muxer: MediaMuxer? = null
    private var videoCodec: MediaCodec? = null
    private var audioCodec: MediaCodec? = null
    private var audioRecord: AudioRecord? = null
    private var inputSurface: Surface? = null
    /**
     * Muxer track index per kind (VIDEO 0, AUDIO 1), and -1 until that encoder reports its output
     * format. It has one slot without audio, so the all-set check in addTrack waits only for
     * video.
     */
    private val tracks = IntArray(if (audio != null) 2 else 1) { -1 }
    private val pending = ArrayList<Sample>()
    private var muxerStarted = false
    /**
     * Counts samples actually handed to the muxer; at finish, 0 means the muxer is not stopped and
     * the file is deleted.
     */
    private var samplesWritten = 0
    /**
     * Reused by every dequeue; writeSample copies it when a sample has to wait.
     */
    private val outInfo = MediaCodec.BufferInfo()
    /**
     * Microphone read buffer, resized in startAudio to AudioRecord's minimum buffer size.
     */
    private var pcm = ByteArray(0)
    /**
     * -1 until the first audio read fixes the start time; audioFrames then counts the frames read
     * since that read.
     */
    private var audioStartUs = -1L
    private var audioFrames = 0L

    /**
     * One pass of the recording loop. Any exception ends the recording through finish(e).
     */
    private val step = object : Runnable {
        override fun run() {
            if (finished.get()) return
            try {
                // Feeds at most one input buffer, whose read blocks, then collects whatever audio
                // output is ready without waiting.
                audioCodec?.let { feedAudio(it); drain(it, AUDIO, 0) }
                // Without audio the output wait paces the loop; with it, the blocking microphone read does.
                drain(videoCodec!!, VIDEO, if (audioCodec == null) 10_000L else 0L)
                // Reposting instead of looping lets the finish message posted by quit() run
                // between passes. Once the looper has quit, the post fails and the loop ends.
                handler?.post(this)
            } catch (e: Exception) {
                finish(e)
            }
        }
    }

    /**
     * Set it before start(), because prepare() sends onStart on the recorder thread.
     */
    fun setCallback(callback: Callback) { this.callback = callback }

    fun start() {
        // One start per instance: a Thread cannot be started twice, and a finished recorder stays
        // finished.
        if (handler != null || finished.get()) return
        thread.start()
        val h = Handler(thread.looper)
        handler = h
        h.post { prepare() }
    }

    /** Stops recording and waits (bounded) until the file is finalized; onStop follows once. */
    fun quit() {
        // With no handler, start() never ran, so there is nothing to flush. Marking the recorder
        // finished blocks a later start(), and no onStop is sent.
        val h = handler
        if (h == null) {
            finished.set(true)
            return
        }
        // finish is queued behind the current step pass, and quitSafely still delivers messages
        // already due, including this one, before the looper stops.
        h.post { finish(null) }
        thread.quitSafely()
        // The join is skipped when quit() is called on the recorder thread itself, for example
        // from a callback, where the thread would wait on itself; elsewhere the caller waits at
        // most 3 s.
        if (Thread.currentThread() !== thread) thread.join(3000)
    }

    private fun prepare() {
        try {
            // Without a display the recording ends through finish(error) before any file or codec
            // is opened.
            val target = display ?: throw IllegalStateException("no virtual display to record")
            muxer = MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val codec = createEncoder(video.codec, video.mime)
            videoCodec = codec
            codec.configure(video.toMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            inputSurface = codec.createInputSurface()
            codec.start()
            // From here on, the virtual display renders straight into the encoder.
            target.surface = inputSurface
            // A microphone failure also ends in finish(e), which releases the video encoder that
            // is already running.
            if (audio != null) startAudio(audio)
            callback?.onStart()
            // onStart always comes before the first step pass, and both run on this thread.
            handler?.post(step)
        } catch (e: Exception) {
            finish(e)
        }
    }

    private fun startAudio(config: AudioEncodeConfig) {
        val channelMask = if (config.channelCount == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        // A result of 0 or less is an error code for an unsupported rate or mask. The record
        // buffer is twice this minimum, while each read asks for at most one minimum.
        val minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
        if (minSize <= 0) throw IllegalStateException("unsupported microphone format: $config")
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask,
            AudioFormat.ENCODING_PCM_16BIT, minSize * 2
        )
        // Stored before the state check so that finish() still releases it if the check throws.
        audioRecord = record
        if (record.state != AudioRecord.STATE_INITIALIZED) throw IllegalStateException("AudioRecord not initialized")
        // One read fetches at most this many bytes; for example, a 3528-byte minimum holds 882
        // stereo 16-bit frames.
        pcm = ByteArray(minSize)
        val codec = createEncoder(config.codec, config.mime)
        audioCodec = codec
        codec.configure(config.toMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        record.startRecording()
    }

    /**
     * Tries the named encoder first. On any failure, including an unknown name, it takes the
     * platform's default encoder for mime, and a failure there propagates.
     */
    private fun createEncoder(name: String, mime: String): MediaCodec = try {
        MediaCodec.createByCodecName(name)
    } catch (e: Exception) {
        Log.w(TAG, "encoder $name not available, using one for $mime")
        MediaCodec.createEncoderByType(mime)
    }

    private fun feedAudio(codec: MediaCodec) {
        // Does not wait: when no input buffer is free, this pass skips the microphone and the
        // audio stays queued in AudioRecord.
        val index = codec.dequeueInputBuffer(0)
        if (index < 0) return
        val buffer = codec.getInputBuffer(index)!!
        val frameBytes = 2 * audio!!.channelCount
        // Rounds down to whole 16-bit frames. For example, with pcm at 3528 bytes, 2050 bytes
        // remaining and stereo (4 bytes per frame), min gives 2050 and 2050/4*4 gives 2048.
        val wanted = minOf(pcm.size, buffer.remaining()) / frameBytes * frameBytes
        // A blocking read, so with audio on, waiting for the microphone sets the pace of the step
        // loop.
        val read = audioRecord!!.read(pcm, 0, wanted)
        if (read < 0) throw IllegalStateException("AudioRecord read error $read")
        buffer.put(pcm, 0, read)
        codec.queueInputBuffer(index, 0, read, audioPtsUs(read), 0)
    }

    // Audio time counts recorded samples from the first read, on the same clock as the display frames.
    private fun audioPtsUs(bytes: Int): Long {
        val config = audio!!
        if (audioStartUs < 0) audioStartUs = System.nanoTime() / 1000
        // Example at 44100 Hz stereo: a first read of 3528 bytes is stamped audioStartUs and adds
        // 882 frames, so the next read gets audioStartUs + 882*1_000_000/44100, which is
        // audioStartUs + 20000 µs. Multiplying before dividing keeps the sub-second precision.
        val pts = audioStartUs + audioFrames * 1_000_000L / config.sampleRate
        audioFrames += bytes / (2 * config.channelCount)
        return pts
    }

    /** Moves every ready output of [codec] to the muxer; true once its end of stream came out. */
    private fun drain(codec: MediaCodec, kind: Int, timeoutUs: Long): Boolean {
        // Only the first dequeue may wait. After that the loop just collects output that is
        // already ready.
        var wait = timeoutUs
        while (true) {
            val index = codec.dequeueOutputBuffer(outInfo, wait)
            wait = 0
            // Nothing more is ready, so control returns and the step loop can feed audio again.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) return false
            // The format-change code is negative, so after adding the track it falls through to
            // continue, as other negative status codes do.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) addTrack(kind, codec.outputFormat)
            if (index < 0) continue
            val eos = (outInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
            writeSample(kind, codec.getOutputBuffer(index)!!, outInfo)
            // Released right after writing, because writeSample has either passed the bytes to the
            // muxer or copied them.
            codec.releaseOutputBuffer(index, false)
            if (eos) return true
        }
    }

    private fun addTrack(kind: Int, format: MediaFormat) {
        // Each encoder reports its format once; MediaMuxer accepts addTrack only before start, so
        // a later track could not be added.
        if (tracks[kind] >= 0) throw IllegalStateException("output format changed twice")
        val m = muxer!!
        tracks[kind] = m.addTrack(format)
        // With audio, the muxer waits for both formats, and samples from whichever encoder comes
        // first are held in pending.
        if (tracks.all { it >= 0 }) {
            m.start()
            muxerStarted = true
            // Held samples are written in arrival order, with video and audio interleaved as they
            // came.
            pending.forEach { writeSample(it.kind, it.data, it.info) }
            pending.clear()
        }
    }

    // Samples that come before every track has its format are copied and written once the muxer starts.
    private fun writeSample(kind: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Empty buffers, such as a bare end-of-stream marker, are skipped, and so is codec config
        // data, which is already part of the track format.
        if (info.size == 0 || (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) return
        // Narrows the buffer to this sample, because copy.put reads from position to limit.
        buffer.position(info.offset)
        buffer.limit(info.offset + info.size)
        if (!muxerStarted) {
            // Copied because the codec gets its buffer back as soon as drain releases it.
            val copy = ByteBuffer.allocate(info.size)
            copy.put(buffer)
            copy.flip()
            val copyInfo = MediaCodec.BufferInfo()
            // Offset 0 because the copy starts at the sample itself.
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags)
            pending.add(Sample(kind, copy, copyInfo))
            return
        }
        muxer!!.writeSampleData(tracks[kind], buffer, info)
        samplesWritten++
        if (kind == VIDEO) callback?.onRecording(info.presentationTimeUs)
    }

    /**
     * Audio gets an empty end-of-stream input, after waiting up to 10 ms for a free buffer, while
     * video is ended through its input surface. Each is then drained so its final samples reach
     * the muxer.
     */
    private fun endStreams() {
        audioCodec?.let {
            val index = it.dequeueInputBuffer(10_000L)
            // audioPtsUs(0) returns the next timestamp without advancing the frame count.
            if (index >= 0) it.queueInputBuffer(index, 0, 0, audioPtsUs(0), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            drainToEos(it, AUDIO)
        }
        videoCodec?.let {
            // signalEndOfInputStream applies to surface-input encoders like this one.
            it.signalEndOfInputStream()
            drainToEos(it, VIDEO)
        }
    }

    private fun drainToEos(codec: MediaCodec, kind: Int) {
        // At most one second per codec, in 10 ms waits. If end of stream never comes out, for
        // example because no audio input buffer was free, the loop stops at the deadline.
        val deadline = System.nanoTime() + 1_000_000_000L
        while (System.nanoTime() < deadline && !drain(codec, kind, 10_000L)) { }
    }

    /** Runs once, on the recorder thread: flushes, releases everything, then reports through onStop. */
    private fun finish(error: Throwable?) {
        // A second call, from quit() after an error or the other way round, returns at once.
        if (!finished.compareAndSet(false, true)) return
        var failure = error
        // Detaches the display first, so it stops drawing into a surface that is about to be
        // released.
        runCatching { display?.surface = null }
        // Streams are flushed only after a clean run. After an error, codecs are released without
        // flushing, and the original error is the one reported.
        if (failure == null) failure = runCatching { endStreams() }.exceptionOrNull()
        audioRecord?.let { runCatching { it.stop() }; it.release() }
        for (codec in listOfNotNull(videoCodec, audioCodec)) {
            runCatching { codec.stop() }
            runCatching { codec.release() }
        }
        inputSurface?.release()
        muxer?.let {
            // MediaMuxer.stop throws if the muxer never started or received no samples, so it is
            // called only when both hold. Its error is reported only if nothing failed earlier.
            if (muxerStarted && samplesWritten > 0) {
                val stopError = runCatching { it.stop() }.exceptionOrNull()
                if (failure == null) failure = stopError
            }
            runCatching { it.release() }
        }
        // An output with no samples is removed, so savedPath may not exist after onStop.
        if (samplesWritten == 0) File(dstPath).delete()
        // Stops the looper once this message is done, which also ends a recording that was stopped
        // by an error; calling it after quit() has no further effect.
        thread.quitSafely()
        // Called on the recorder thread, with failure null when the recording ended cleanly.
        callback?.onStop(failure)
    }

    companion object {
        private const val TAG = "ScreenRecorder"
        /**
         * Used both as indices into tracks and as the kind tag of each Sample.
         */
        private const val VIDEO = 0
        private const val AUDIO = 1
    }
}
