package com.elmevik.screenrecorder.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.elmevik.screenrecorder.models.ScreenRecorderStatusData

/**
 * Carries the recorder service's status changes to the screen that records: the service sends
 * newInstance(status), and the callback given to register receives the status. Only one receiver
 * is registered at a time.
 */
class ScreenRecorderServiceReceiver(private val callback: (ScreenRecorderStatusData) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val status = intent?.getParcelableExtra<ScreenRecorderStatusData>(EXTRA_STATUS) ?: return
        callback(status)
    }

    companion object {
        const val ACTION_STATUS = "com.elmevik.screenrecorder.receiver.ACTION_STATUS"
        const val EXTRA_STATUS = "status"

        private var receiver: ScreenRecorderServiceReceiver? = null

        /**
         * The broadcast intent that reports status.
         */
        @JvmStatic
        fun newInstance(status: ScreenRecorderStatusData): Intent =
            Intent(ACTION_STATUS).apply {
                putExtra(EXTRA_STATUS, status)
            }

        /**
         * Registering again replaces the receiver registered before.
         */
        @JvmStatic
        fun register(context: Context, callback: (ScreenRecorderStatusData) -> Unit) {
            unregister(context)
            val newReceiver = ScreenRecorderServiceReceiver(callback)
            // From API 33 a runtime receiver must say whether other apps may reach it; the
            // service is part of this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(newReceiver, IntentFilter(ACTION_STATUS), Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(newReceiver, IntentFilter(ACTION_STATUS))
            }
            receiver = newReceiver
        }

        @JvmStatic
        fun unregister(context: Context) {
            receiver?.let {
                try {
                    context.unregisterReceiver(it)
                } catch (e: IllegalArgumentException) {
                    // Registered through another context that is gone already.
                }
            }
            receiver = null
        }
    }
}
