/*
 * Checks the playtime-limit reminder screen. It covers which text and close button each
 * FCMRemindCase gets, where the OK button leads, and that starter refuses to open a reminder while
 * another, or the real-name screen, is showing. open() clears both showing flags, calls starter,
 * and takes the activity it launched.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.view.View
import android.widget.TextView
import com.valmelor.gamesdk.internal.StandInHost
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_MINOR_AGE_IN_16_18
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_MINOR_AGE_IN_8_16
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_MINOR_AGE_LESS_8
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_VISITOR_IN_DURATION_LIMIT
import com.valmelor.gamesdk.plugin.base.FCM_TEXT_VISITOR_OVER_DURATION_LIMIT
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.sIsFCMRemindActivityShowing
import com.valmelor.gamesdk.plugin.base.sIsRealNameAuthActivityShowing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FCMRemindActivityTest : PluginTest() {

    /**
     * Both flags must be false, or starter would launch nothing, as the last test shows. So each
     * open clears them first.
     */
    private fun open(case: FCMRemindCase, text: String? = null, age: Int = 0): FCMRemindActivity {
        sIsFCMRemindActivityShowing.set(false)
        sIsRealNameAuthActivityShowing.set(false)
        FCMRemindActivity.starter(app, case, text, age)
        return started(FCMRemindActivity::class.java)
    }

    /**
     * The close button is visible for closeable cases and gone for the others.
     */
    private fun FCMRemindActivity.shows(text: String, closeable: Boolean) {
        assertEquals(text, findViewById<TextView>(R.id.remind_content).text.toString())
        assertEquals(if (closeable) View.VISIBLE else View.GONE, findViewById<View>(R.id.abc_close).visibility)
    }

    @Test
    fun textAndCloseButtonPerCase() {
        open(FCMRemindCase.VISITOR_IN_DURATION_LIMIT).shows(FCM_TEXT_VISITOR_IN_DURATION_LIMIT, true)
        open(FCMRemindCase.VISITOR_OVER_DURATION_LIMIT).shows(FCM_TEXT_VISITOR_OVER_DURATION_LIMIT, false)
        // For MINOR the age picks the text: 8 gives the 8-to-16 text and 17 the 16-to-18 text.
        open(FCMRemindCase.MINOR, age = 8).shows(FCM_TEXT_MINOR_AGE_IN_8_16, true)
        open(FCMRemindCase.MINOR, age = 17).shows(FCM_TEXT_MINOR_AGE_IN_16_18, true)
        open(FCMRemindCase.MINOR, age = 18).shows(FCM_TEXT_MINOR_AGE_LESS_8, true)
        // The over-limit minor case shows the passed text as is, and an empty text when none is
        // given.
        open(FCMRemindCase.MINOR_OVER_DURATION_LIMIT, "今日游戏时长已用完").shows("今日游戏时长已用完", false)
        open(FCMRemindCase.MINOR_OVER_DURATION_LIMIT).shows("", false)
    }

    @Test
    fun okOpensRealNameScreenClosesOrExits() {
        // Both visitor cases ignore Back, finish on OK and open the real-name screen. That
        // screen's close button is visible exactly when the reminder could be closed.
        for ((case, closeable) in listOf(FCMRemindCase.VISITOR_IN_DURATION_LIMIT to View.VISIBLE,
                FCMRemindCase.VISITOR_OVER_DURATION_LIMIT to View.GONE)) {
            val remind = open(case)
            remind.onBackPressed()
            assertFalse(remind.isFinishing)
            remind.findViewById<View>(R.id.abc_ok).performClick()
            assertTrue(remind.isFinishing)
            assertEquals(closeable, started(RealNameAuthActivity::class.java).findViewById<View>(R.id.abc_close).visibility)
        }
        // A minor still within the limit just closes on OK, and nothing is started.
        val minor = open(FCMRemindCase.MINOR, age = 12)
        minor.findViewById<View>(R.id.abc_ok).performClick()
        assertTrue(minor.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        // Over the limit, OK clears the signed-in profile and tells the host onExitGame.
        signIn()
        val over = open(FCMRemindCase.MINOR_OVER_DURATION_LIMIT, "下线")
        over.findViewById<View>(R.id.abc_ok).performClick()
        assertTrue(over.isFinishing)
        assertNull(PluginCache.userProfileOrNull)
        assertEquals(listOf("onExitGame"), StandInHost.calls)
    }

    @Test
    fun noSecondReminderWhileOneOrTheRealNameScreenShows() {
        // While one reminder is showing, starter launches nothing; the same holds while the
        // real-name screen is showing.
        open(FCMRemindCase.MINOR)
        FCMRemindActivity.starter(app, FCMRemindCase.MINOR)
        assertNull(shadowOf(app).nextStartedActivity)
        sIsFCMRemindActivityShowing.set(false)
        sIsRealNameAuthActivityShowing.set(true)
        FCMRemindActivity.starter(app, FCMRemindCase.MINOR)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
