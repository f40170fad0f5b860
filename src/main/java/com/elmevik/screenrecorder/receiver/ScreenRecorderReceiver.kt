package com.elmevik.screenrecorder.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Lets the app steer the running ScreenRecorderService by broadcast: an intent with the action
 * "action_init" or "self_stop" is handed to the service's own dispatch function. Only one receiver
 * is registered at a time.
 */
class ScreenRecorderReceiver(private val callback: (Intent?) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        callback(intent)
    }

    companion object {
        private val ACTIONS = arrayOf("action_init", "self_stop")

        private var receiver: ScreenRecorderReceiver? = null

        /**
         * Registering again replaces the receiver registered before.
         */
        @JvmStatic
        fun register(context: Context, callback: (Intent?) -> Unit) {
            unregister(context)
            val filter = IntentFilter().apply { ACTIONS.forEach { addAction(it) } }
            val newReceiver = ScreenRecorderReceiver(callback)
            // From API 33 a runtime receiver must say whether other apps may reach it; these
            // broadcasts come from this app only. Before that, the app's signature permission
            // keeps other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(newReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(newReceiver, filter, "${context.packageName}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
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
