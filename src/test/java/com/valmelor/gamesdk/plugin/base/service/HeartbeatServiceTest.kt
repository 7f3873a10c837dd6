/*
 * Checks HeartbeatService. Each run posts duration, in seconds since the last accepted ping, to
 * /index/healthV3. A 500 or an empty 204 reply does not reset the count, and code 0 does. Stopping
 * the game removes the queued ping and reports the duration to /userinfoingame/gameDuration, and
 * time spent stopped is not counted. Starting the game queues the ping again. Some reply codes
 * open AccountNotifyActivity or FCMRemindActivity. A run with no cached user stops the service.
 */
package com.valmelor.gamesdk.plugin.base.service

import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.ui.AccountNotifyActivity
import com.valmelor.gamesdk.plugin.base.ui.FCMRemindActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HeartbeatServiceTest : PluginTest() {

    private fun service(): HeartbeatService {
        HeartbeatService.starter(app)
        return Robolectric.buildService(HeartbeatService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
    }

    /**
     * This takes the next recorded request, asserts its path and returns its form body.
     */
    private fun sent(path: String): String = request().let { assertEquals(path, it.path); it.body.readUtf8() }

    /**
     * It reads the private mWorkHandler by reflection; hasCallbacks(this) shows whether the
     * service's own Runnable is queued on it.
     */
    private fun HeartbeatService.pingQueued(): Boolean = javaClass.getDeclaredField("mWorkHandler")
        .apply { isAccessible = true }.get(this).let { (it as android.os.Handler).hasCallbacks(this) }

    /** The seconds that one ping reports. */
    private fun ping(service: HeartbeatService, body: String, code: Int = 200): Int {
        reply(body, code)
        service.run()
        return sent("/index/healthV3").removePrefix("duration=").toInt()
    }

    @Test
    fun pingsReportTheTimeSinceTheLastAcceptedOne() {
        signIn()
        // The activity is only built here; setup() comes after the service exists, so the service
        // is running when the game starts.
        val game = Robolectric.buildActivity(android.app.Activity::class.java)
        val service = service()
        game.setup()
        // Sleeping over one second makes the first ping report at least 1.
        Thread.sleep(1100)
        val played = ping(service, "{}", 500)
        assertTrue(played >= 1)
        assertTrue(ping(service, "", 204) >= played)
        assertTrue(service.pingQueued())
        // This reply is for the gameDuration request that stopping the game sends.
        reply("{}", 500)
        game.pause().stop()
        assertFalse(service.pingQueued())
        assertTrue(sent("/userinfoingame/gameDuration").removePrefix("duration=").toInt() >= played)
        assertTrue(ping(service, """{"code":0,"message":"ok"}""") >= played)
        reply("""{"code":0,"message":"ok"}""")
        HeartbeatService.reportPlayDuration()
        // The ping just before was accepted and the game is stopped, so the report is zero.
        assertEquals("duration=0", sent("/userinfoingame/gameDuration"))
        idleUntil(300) { false }
        Thread.sleep(1100)
        // The 1.1 s slept while stopped must not count, so the next accepted ping reports 0.
        game.start()
        assertTrue(service.pingQueued())
        assertEquals(0, ping(service, """{"code":0,"message":"ok"}"""))
        assertFalse(shadowOf(service).isStoppedBySelf)
        PluginCache.clean()
        // With the cache emptied, run() stops the service itself.
        service.run()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun replyCodesOpenNoticesAndReminders() {
        signIn()
        val service = service()
        fun next() = shadowOf(app).nextStartedActivity
        // Each code is paired with whether the notice has an exit button. The default passed to
        // getBooleanExtra is the opposite value, so a missing extra fails.
        for ((code, exit) in listOf(1037 to true, 2301 to true, 2302 to true, 2303 to false)) {
            ping(service, """{"code":$code,"message":"账号异常$code"}""")
            val notice = next()
            assertEquals(AccountNotifyActivity::class.java.name, notice.component!!.className)
            assertEquals("账号异常$code", notice.getStringExtra("NOTIFY_MESSAGE"))
            assertEquals(exit, notice.getBooleanExtra("SHOW_EXIT", !exit))
        }
        ping(service, """{"code":1503,"message":"今日时长已用完"}""")
        next().let {
            assertEquals(FCMRemindActivity::class.java.name, it.component!!.className)
            assertEquals(4, it.getIntExtra("FCM_REMIND_CASE", 0))
            assertEquals("今日时长已用完", it.getStringExtra("REMIND_TEXT"))
        }
        // sum_duration is in seconds; for example, 40 minutes is sent as 2400. 40 and 50 minutes
        // give case 1, 60 and 61 give case 2, and 45 and 55 open nothing.
        for ((minutes, case) in listOf(40 to 1, 45 to 0, 50 to 1, 55 to 0, 60 to 2, 61 to 2)) {
            ping(service, """{"code":1504,"message":"","data":{"sum_duration":${minutes * 60}}}""")
            if (case == 0) assertNull(next()) else assertEquals(case, next().getIntExtra("FCM_REMIND_CASE", 0))
        }
    }
}
