/*
 * Checks AccountNotifyActivity. It shows the given message and ignores the back key. With an exit
 * button, the positive button empties the cache and closes, and the negative button makes the host
 * log out and exit the game. Without one, the negative button is hidden and the positive button
 * only closes. The starter opens nothing while this notice or the real-name screen is flagged as
 * showing.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.valmelor.gamesdk.internal.StandInHost
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.sIsAccountNotifyActivityShowing
import com.valmelor.gamesdk.plugin.base.sIsRealNameAuthActivityShowing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountNotifyActivityTest : PluginTest() {

    private fun open(showExit: Boolean): AccountNotifyActivity {
        // The flag is cleared first because an earlier open in the same test leaves it set.
        sIsAccountNotifyActivityShowing.set(false)
        AccountNotifyActivity.starter(app, "账号已在别处登录", showExit)
        return started(AccountNotifyActivity::class.java)
    }

    @Test
    fun withExitTheButtonsExitOrLogOut() {
        signIn()
        val notice = open(true)
        assertEquals("账号已在别处登录", notice.findViewById<TextView>(R.id.account_notify_message).text.toString())
        notice.onBackPressed()
        // Back is ignored, so the notice stays open.
        assertFalse(notice.isFinishing)
        val relogin = notice.findViewById<Button>(R.id.abc_positive)
        assertEquals("重新登录", relogin.text.toString())
        relogin.performClick()
        assertTrue(notice.isFinishing)
        assertNull(PluginCache.userProfileOrNull)
        open(true).findViewById<View>(R.id.abc_negative).performClick()
        // Only these two host calls are recorded, so the relogin above made none.
        assertEquals(listOf("logout", "onExitGame"), StandInHost.calls)
    }

    @Test
    fun withoutExitTheNoticeOnlyCloses() {
        signIn()
        val notice = open(false)
        assertEquals(View.GONE, notice.findViewById<View>(R.id.abc_negative).visibility)
        val ok = notice.findViewById<Button>(R.id.abc_positive)
        assertEquals("知道了", ok.text.toString())
        ok.performClick()
        assertTrue(notice.isFinishing)
        assertTrue(StandInHost.calls.isEmpty())
        AccountNotifyActivity.starter(app, "again")
        // The notice above is still flagged as showing, so this starter records no intent.
        assertNull(shadowOf(app).nextStartedActivity)
        sIsAccountNotifyActivityShowing.set(false)
        // A showing real-name screen blocks the notice in the same way.
        sIsRealNameAuthActivityShowing.set(true)
        AccountNotifyActivity.starter(app, "again")
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
