/*
 * Posts and updates one ongoing, low-priority notification that shows how long a recording has
 * run, with a stop button that sends a broadcast limited to this package. recording() can be
 * called as often as wanted and rebuilds the notification only when the whole second changes.
 * clear() cancels the notification and forgets the last second, so the next recording starts from
 * a redraw. Both methods are synchronized, so calls from different threads don't interleave their
 * check and update of shownSeconds.
 */
package com.welvibex.tools.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import java.util.Locale

/** The ongoing "recording" notification, with a stop action that broadcasts [ACTION_STOP]. */
class Notifications(context: Context) {
    /**
     * Keeps the application context so that a passed-in activity is not retained; it falls back to
     * the given context if that is null.
     */
    private val context: Context = context.applicationContext ?: context
    private val manager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The second last drawn; -1 means nothing has been shown yet, so the first call with 0 ms
     * still posts.
     */
    private var shownSeconds = -1L

    /**
     * Built on first use. setPackage restricts delivery to this app's receivers. FLAG_IMMUTABLE
     * exists from API 23 and is added there, because newer platforms require an explicit
     * mutability flag on a PendingIntent.
     */
    private val stopIntent: PendingIntent by lazy {
        val intent = Intent(ACTION_STOP).setPackage(this.context.packageName)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or PendingIntent.FLAG_IMMUTABLE
        PendingIntent.getBroadcast(this.context, 0, intent, flags)
    }

    /**
     * Channels exist only from API 26. Creating a channel whose id already exists only updates its
     * name, so constructing several Notifications objects causes no conflict.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    /** Shows the elapsed time [timeMs] as mm:ss; only redrawn when the second changes. */
    @Synchronized
    fun recording(timeMs: Long) {
        // Negative times clamp to 0, and integer division drops the milliseconds. For example,
        // 61_999 ms gives 61 seconds, which shows as 01:01; minutes are not capped at 59.
        val seconds = timeMs.coerceAtLeast(0) / 1000
        if (seconds == shownSeconds) return
        shownSeconds = seconds
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("正在录屏")
            .setContentText(String.format(Locale.US, "已录制 %02d:%02d", seconds / 60, seconds % 60))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .addAction(android.R.drawable.ic_media_pause, "停止", stopIntent)
            .build()
        // Posting again under the same id replaces the notification, and setOnlyAlertOnce keeps
        // each update silent.
        manager.notify(NOTIFICATION_ID, notification)
    }

    @Synchronized
    fun clear() {
        // Reset so that a later recording(0) redraws even if 0 was the last second shown.
        shownSeconds = -1
        manager.cancel(NOTIFICATION_ID)
    }

    companion object {
        /** Same action string Home1Fragment registers its stop receiver for. */
        private const val ACTION_STOP = "com.welvibex.tools.action.STOP"
        /**
         * Used both when the channel is created and when each notification is built.
         */
        private const val CHANNEL_ID = "recording"
        private const val NOTIFICATION_ID = 0x1001
    }
}
