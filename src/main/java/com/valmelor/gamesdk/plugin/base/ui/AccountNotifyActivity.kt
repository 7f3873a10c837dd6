/*
 * Shows an account notice screen with a message and either one acknowledge button or an exit and
 * re-login pair. Two shared flags, sIsAccountNotifyActivityShowing and
 * sIsRealNameAuthActivityShowing, keep notices from stacking. starter does nothing while either
 * flag is set. The activity sets its own flag at the end of onCreate and clears it in onDestroy.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.preformExitGame
import com.valmelor.gamesdk.plugin.base.preformLogout
import com.valmelor.gamesdk.plugin.base.sIsAccountNotifyActivityShowing
import com.valmelor.gamesdk.plugin.base.sIsRealNameAuthActivityShowing

internal class AccountNotifyActivity : BaseActivity() {

    companion object {

        private const val KEY_NOTIFY_MESSAGE = "NOTIFY_MESSAGE"
        private const val KEY_SHOW_EXIT = "SHOW_EXIT"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start the activity from a non-activity context such
         * as the application.
         */
        fun starter(
            ctx: Context,
            message: String,
            showExit: Boolean = false
        ) {
            // While either notice is already showing, the request is dropped, not queued.
            if (!sIsAccountNotifyActivityShowing.get() && !sIsRealNameAuthActivityShowing.get()) {
                val intent = Intent(ctx, AccountNotifyActivity::class.java)
                intent.putExtra(KEY_NOTIFY_MESSAGE, message)
                intent.putExtra(KEY_SHOW_EXIT, showExit)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ctx.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_notify)

        val message = intent.getStringExtra(KEY_NOTIFY_MESSAGE)
        val exitVisible = intent.getBooleanExtra(KEY_SHOW_EXIT, false)

        val tvMessage = findViewById<TextView>(R.id.account_notify_message)
        val btnExit = findViewById<Button>(R.id.abc_negative)
        val btnLogout = findViewById<Button>(R.id.abc_positive)

        tvMessage.text = message
        // With showExit true, the exit button is shown and the positive button offers re-login;
        // otherwise only an acknowledge button remains.
        btnExit.visibility = if (exitVisible) View.VISIBLE else View.GONE
        btnLogout.text = if (exitVisible) "重新登录" else "知道了"

        btnExit.setOnClickListener {
            finish()
            // Passing 0 and 0 removes the closing animation, so the screen disappears at once
            // before the game exits.
            overridePendingTransition(0, 0)
            preformExitGame()
        }

        btnLogout.setOnClickListener {
            // Logout runs only in the two-button mode; in acknowledge mode the button just
            // dismisses the screen.
            if (exitVisible) {
                preformLogout()
            }
            finish()
            overridePendingTransition(0, 0)
        }

        // The flag is set only after the views are wired, and it stays set until onDestroy.
        sIsAccountNotifyActivityShowing.set(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        sIsAccountNotifyActivityShowing.set(false)
    }

    override fun onBackPressed() {
        // Back is ignored; the user has to pick one of the buttons
    }
}
