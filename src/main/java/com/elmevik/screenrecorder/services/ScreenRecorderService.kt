/*
 * Runs a foreground service that posts its notification while being created, then acts on string
 * actions from start intents. "action_init" registers ScreenRecorderReceiver and passes it the
 * same action dispatcher, so intents from that receiver and start intents are handled alike.
 * "self_stop" stops the service. sendEvent wraps a status, broadcasts it through an intent from
 * ScreenRecorderServiceReceiver, then passes it to onChangeStatus.
 */
package com.elmevik.screenrecorder.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.os.Build
import android.os.IBinder
import com.elmevik.screenrecorder.R
import com.elmevik.screenrecorder.models.ScreenRecorderStatus
import com.elmevik.screenrecorder.models.ScreenRecorderStatusData
import com.elmevik.screenrecorder.receiver.ScreenRecorderReceiver
import com.elmevik.screenrecorder.receiver.ScreenRecorderServiceReceiver

class ScreenRecorderService: Service() {

    /**
     * Assigned in onCreate, which runs before onStartCommand, so the later methods can read it;
     * reading it earlier throws.
     */
    private lateinit var context: Context
    private var mediaProjection: MediaProjection? = null

    companion object {
        @JvmStatic
        fun newService(context: Context): Intent =
            Intent(context, ScreenRecorderService::class.java).apply {
                action = "action_init"
            }

        @JvmStatic
        fun newStopService(context: Context): Intent =
            newService(context).apply {
                action = "self_stop"
            }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        startForegroundService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        action(intent)
        // If the process is killed after this call, the system restarts the service and redelivers
        // the last intent, so an init intent registers the receiver again.
        return START_REDELIVER_INTENT
    }

    private fun action(intent: Intent?) {
        // A null intent or an unknown action matches no branch and does nothing.
        when(intent?.action) {
            "action_init" -> {
                initRegisterReceiver()
            }
            "self_stop" -> {
                stopSelf()
            }
        }
    }

    private fun initRegisterReceiver() {
        // Registration runs on every "action_init" intent, including redelivered ones.
        ScreenRecorderReceiver.register(context, ::action)
    }

    private fun startForegroundService() {
        // The channel must exist before the notification is posted on API 26+, because the builder
        // refers to it by id.
        createNotificationChannel()

        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must match the id created in createNotificationChannel.
            Notification.Builder(context, "ScreenRecorderService")
        } else {
            Notification.Builder(context)
        }

        val notification = notificationBuilder
            .setContentTitle("Record AR Video")
            .setSubText("AR video recording...")
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()

        // startForeground needs a non-zero notification id; the same id is reused for the
        // notification on every start.
        startForeground(1000,  notification)
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chan = NotificationChannel("ScreenRecorderService", "ValdaVo Channel", NotificationManager.IMPORTANCE_DEFAULT)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(chan)
        }
    }

    fun onChangeStatus(statusData: ScreenRecorderStatusData) {
        when(statusData.status) {
            ScreenRecorderStatus.OnInitialized -> return
            ScreenRecorderStatus.OnStarted -> {}
            ScreenRecorderStatus.OnStop -> {}
            ScreenRecorderStatus.OnFail -> {}
            ScreenRecorderStatus.OnReject -> {}
        }
    }

    private fun sendEvent(type: ScreenRecorderStatus) {
        val status = ScreenRecorderStatusData(status = type)
        sendBroadcast(ScreenRecorderServiceReceiver.newInstance(status))
        // The status is broadcast first and then handled locally.
        onChangeStatus(status)
    }
}
