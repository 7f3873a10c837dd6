/*
 * Checks logout, exit and the offline report. preformLogout empties the profile cache, makes the
 * host's logout call and finishes an open notice. Because the cache is emptied before the offline
 * report runs, that report finds no user and sends nothing. reportOfflineEvent calls its
 * completion exactly once in each case tried: no user, success, HTTP error and a dropped
 * connection. A logout that the host starts also reports offline.
 */
package com.valmelor.gamesdk.plugin.base

import com.valmelor.gamesdk.internal.StandInHost
import com.valmelor.gamesdk.plugin.base.ui.AccountNotifyActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LogoutTest : PluginTest() {

    @Test
    fun logoutEmptiesTheCacheFirstAndClosesOpenScreens() {
        signIn()
        AccountNotifyActivity.starter(app, "notice")
        val screen = started(AccountNotifyActivity::class.java)
        preformLogout()
        assertNull(PluginCache.userProfileOrNull)
        assertEquals(listOf("logout"), StandInHost.calls)
        assertTrue(screen.isFinishing)
        // This idles 300 ms with nothing to wait for, so a late offline request would reach the
        // server before the request count is checked.
        idleUntil(300) { false }
        assertEquals("the offline report saw no user", 0, server.requestCount)
        signIn()
        preformExitGame()
        assertNull(PluginCache.userProfileOrNull)
        assertEquals(listOf("logout", "onExitGame"), StandInHost.calls)
    }

    @Test
    fun offlineReportCompletesOnceSettled() {
        // With no user signed in, the callback has already run once by the next line, and no
        // request was made.
        var completed = 0
        reportOfflineEvent { completed++ }
        assertEquals(1, completed)
        signIn()
        // There is one reply for each outcome: a success body, HTTP 500, and a connection dropped
        // before any response. Each must complete exactly once; i + 2 counts the no-user call
        // already made.
        val replies = listOf(MockResponse().setBody("""{"code":0,"message":"ok"}"""),
            MockResponse().setResponseCode(500), MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        for ((i, response) in replies.withIndex()) {
            server.enqueue(response)
            reportOfflineEvent { completed++ }
            idleUntil { completed == i + 2 }
            assertEquals(i + 2, completed)
        }
        // The first recorded request shows the form body built from signIn's default userid u1 and
        // sessionid s1.
        val sent = request()
        assertEquals("/user/offline", sent.path)
        assertEquals("userid=u1&sessionid=s1", sent.body.readUtf8())
    }

    @Test
    fun hostLogoutNoticeReportsOffline() {
        signIn()
        StandInHost.logout()
        assertEquals("/user/offline", request().path)
    }
}
