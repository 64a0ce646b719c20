/*
 * A foreground service whose only work is an ongoing notification. Each start command builds it
 * from the host extra, or empty text when the extra is missing. It then calls startForeground with
 * the same id, so later starts replace the text.
 */
package com.sytator.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.sytator.R

/**
 * Keeps the app in the foreground while SSH sessions are open. The workspace starts it with the
 * notification text in the "host" extra and stops it once no session is connected.
 */
class SshConnectionService : Service() {

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val text = intent?.getStringExtra("host") ?: ""
        // Notification channels exist only from API 26; creating an existing channel again does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "SSH connection", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "ssh_connection"
        private const val NOTIFICATION_ID = 1
    }
}
