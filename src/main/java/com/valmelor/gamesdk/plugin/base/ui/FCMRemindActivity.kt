/*
 * Shows an anti-addiction reminder whose text and buttons depend on an FCMRemindCase. starter
 * passes the case, optional text and age as extras, and it does not open the screen while this
 * screen or RealNameAuthActivity is marked as showing. onCreate sets sIsFCMRemindActivityShowing
 * and onDestroy clears it. The OK button either hands off to RealNameAuthActivity, dismisses the
 * screen or exits the game, and back presses are swallowed, so the reminder can only be left
 * through its buttons.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_MINOR_AGE_IN_16_18
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_MINOR_AGE_IN_8_16
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_MINOR_AGE_LESS_8
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_VISITOR_IN_DURATION_LIMIT
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_VISITOR_OVER_DURATION_LIMIT
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.preformExitGame
import com.valmelor.gamesdk.plugin.base.sIsFCMRemindActivityShowing
import com.valmelor.gamesdk.plugin.base.sIsRealNameAuthActivityShowing
import com.valmelor.gamesdk.plugin.base.ktx.adaptiveCutoutMode
import com.valmelor.gamesdk.plugin.base.widget.LoadingButton
import com.valmelor.gamesdk.util.Logger

internal class FCMRemindActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adaptiveCutoutMode()
        setContentView(R.layout.activity_fcm_remind)
        // A missing case extra defaults to VISITOR_IN_DURATION_LIMIT, while an unknown number
        // makes FCMRemindCase.valueOf throw during onCreate.
        val caseValue = intent.getIntExtra(KEY_CASE, FCMRemindCase.VISITOR_IN_DURATION_LIMIT.value)
        val remindText = intent.getStringExtra(KEY_REMIND_TEXT)
        val age = intent.getIntExtra(KEY_AGE, 0)

        val remindCase = FCMRemindCase.valueOf(caseValue)

        findViewById<TextView>(R.id.remind_content).apply {
            this.text = getRemindText(remindCase, remindText, age)
        }
        // Only the two over-limit cases hide the close view, leaving the OK button, which for
        // those cases leads to real-name auth or to exiting the game.
        val closeable = when (remindCase) {
            FCMRemindCase.VISITOR_OVER_DURATION_LIMIT, FCMRemindCase.MINOR_OVER_DURATION_LIMIT -> false
            else -> true
        }.apply {
            Logger.debug(TAG, "closeable = $this")
        }
        findViewById<View>(R.id.abc_close).apply {
            visibility = if (closeable) View.VISIBLE else View.GONE
        }.setOnClickListener { finish() }

        findViewById<LoadingButton>(R.id.abc_ok).apply {
            text = getString(R.string.base_ok)
        }.setOnClickListener { handleOkClick(remindCase) }
        // Set at the end of onCreate and cleared in onDestroy; starter checks it so a second
        // reminder is not stacked on this one.
        sIsFCMRemindActivityShowing.set(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        sIsFCMRemindActivityShowing.set(false)
    }

    /**
     * Visitors go to real-name auth, and that screen is closeable only while they are still within
     * the duration limit. Minors within limits just dismiss the reminder; over-limit minors
     * dismiss it and exit the game.
     */
    private fun handleOkClick(remindCase: FCMRemindCase) {
        when (remindCase) {
            FCMRemindCase.VISITOR_IN_DURATION_LIMIT -> startRealnameAuth(true)
            FCMRemindCase.VISITOR_OVER_DURATION_LIMIT -> startRealnameAuth(false)
            FCMRemindCase.MINOR -> finish()
            FCMRemindCase.MINOR_OVER_DURATION_LIMIT -> { finish(); preformExitGame() }
        }
    }

    private fun startRealnameAuth(closeable: Boolean) {
        RealNameAuthActivity.starter(this, RealNameAuthActivity.SCENE_ACCOUNT_NOTIFY, closeable)
        finish()
    }

    /**
     * For MINOR, ages 8..15 get the 8_16 text, 16..17 the 16_18 text, and any other age, including
     * the default 0, the LESS_8 text; for example, age 16 gives FCM_TEXT_MINOR_AGE_IN_16_18.
     * MINOR_OVER_DURATION_LIMIT shows the caller's text, or an empty string when none was passed.
     */
    private fun getRemindText(remindCase: FCMRemindCase, remindText: String?, age: Int): String? {
        return when (remindCase) {
            FCMRemindCase.VISITOR_IN_DURATION_LIMIT -> {
                FCM_TEXT_VISITOR_IN_DURATION_LIMIT
            }
            FCMRemindCase.VISITOR_OVER_DURATION_LIMIT -> {
                FCM_TEXT_VISITOR_OVER_DURATION_LIMIT
            }
            FCMRemindCase.MINOR -> {
                when (age) {
                    in 8..15 -> FCM_TEXT_MINOR_AGE_IN_8_16
                    in 16..17 -> FCM_TEXT_MINOR_AGE_IN_16_18
                    else -> FCM_TEXT_MINOR_AGE_LESS_8
                }
            }
            FCMRemindCase.MINOR_OVER_DURATION_LIMIT -> {
                if (remindText.isNullOrEmpty()) ""
                else remindText
            }
        }
    }

    // Back navigation is blocked while the reminder is shown
    override fun onBackPressed() {
    }

    companion object {
        private const val TAG = "FCMRemindActivity"

        private const val KEY_CASE = "FCM_REMIND_CASE"

        private const val KEY_REMIND_TEXT = "REMIND_TEXT"

        private const val KEY_AGE = "AGE"

        /**
         * Does nothing when either flag is set, so a request made while a reminder or the
         * real-name auth screen is up is dropped, not queued. The text extra is added only when
         * non-null, and FLAG_ACTIVITY_NEW_TASK allows ctx to be a non-Activity Context.
         */
        fun starter(ctx: Context, remindCase: FCMRemindCase, remindText: String? = null, age: Int = 0) {
            if (!sIsFCMRemindActivityShowing.get() && !sIsRealNameAuthActivityShowing.get()) {
                ctx.startActivity(Intent(ctx, FCMRemindActivity::class.java).apply {
                    putExtra(KEY_CASE, remindCase.value)
                    remindText?.let { putExtra(KEY_REMIND_TEXT, it) }
                    putExtra(KEY_AGE, age)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
    }
}
