/*
 * Finishes the activity when the system broadcasts a request to close system dialogs and the
 * reason given is the home key or the screen lock. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it covers the activity's whole lifetime, and every subclass
 * inherits this.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

open class HomePressListeningActivity : BaseActivity() {

    private val mHomePressReceiver = HomePressReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver(mHomePressReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onDestroy() {
        unregisterReceiver(mHomePressReceiver)
        super.onDestroy()
    }

    private inner class HomePressReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val reason = intent.getStringExtra("reason")
            if (reason != null) {
                when (reason) {
                    "homekey",
                    "lock" -> finish()
                }
            }
        }

    }
}
