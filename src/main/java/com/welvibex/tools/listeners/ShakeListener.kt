/*
 * Detects shakes from the accelerometer by comparing each reading with the previous one and
 * calling the OnShakeListener on a large enough jump. The constructor registers the sensor through
 * the application context. The callback can be set afterwards, and readings that come before it is
 * set are tracked but reported to nobody.
 */
package com.welvibex.tools.listeners

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.sqrt

/**
 * Listens to the accelerometer from construction on and reports a shake when the acceleration changes
 * by more than [THRESHOLD] between two readings, at most once per [INTERVAL_MS].
 */
class ShakeListener(context: Context?) : SensorEventListener {
    private var listener: OnShakeListener? = null
    /**
     * False until the first reading, which only sets lastX/Y/Z because there is nothing to compare
     * it with yet.
     */
    private var hasLast = false
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    /**
     * Elapsed-realtime of the last report. 0 lets the first shake through once the device has been
     * up longer than INTERVAL_MS.
     */
    private var lastShake = 0L

    init {
        // With a null context or no accelerometer the listener is never registered, so it never
        // fires.
        val sensorManager = context?.applicationContext?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun setOnShakeListener(listener: OnShakeListener) {
        this.listener = listener
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        val dx = x - lastX
        val dy = y - lastY
        val dz = z - lastZ
        val first = !hasLast
        hasLast = true
        lastX = x
        lastY = y
        lastZ = z
        // The change between readings is measured, not the magnitude, so steady gravity alone
        // never triggers. For example, (0, 0, 9.8) followed by (12, 0, -1) gives dx 12 and dz
        // -10.8, a change of about 16.1, which reaches 15.
        if (first || sqrt(dx * dx + dy * dy + dz * dz) < THRESHOLD) return
        val now = SystemClock.elapsedRealtime()
        // Within 1.5 s of the last report, further jumps are dropped, though the stored last
        // values still update.
        if (now - lastShake < INTERVAL_MS) return
        lastShake = now
        listener?.onShake()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Accuracy changes don't affect shake detection.
    }

    fun interface OnShakeListener {
        fun onShake()
    }

    companion object {
        private const val THRESHOLD = 15f // m/s² between two readings
        private const val INTERVAL_MS = 1500L
    }
}
