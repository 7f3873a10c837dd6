/*
 * Checks TrialService. Each run posts isstarttime=0. The service keeps running through nine "0"
 * replies and through the 500, empty 204 and "1" replies that follow, and stops itself on the
 * tenth "0". A "7" reply stops it straight away. With no cached user it stops without sending a
 * request.
 */
package com.valmelor.gamesdk.plugin.base.service

import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.PluginTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TrialServiceTest : PluginTest() {

    private fun service(): TrialService {
        TrialService.starter(app)
        return Robolectric.buildService(TrialService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
    }

    /** Answers one check with [body] and tells whether the service stopped itself. */
    private fun check(service: TrialService, body: String, code: Int = 200): Boolean {
        reply(body, code)
        service.run()
        assertEquals("isstarttime=0", request().body.readUtf8())
        return shadowOf(service).isStoppedBySelf
    }

    @Test
    fun stopsOnTheTenthAcceptedCheck() {
        signIn()
        val service = service()
        repeat(9) { assertFalse(check(service, "0")) }
        assertFalse(check(service, "{}", 500))
        assertFalse(check(service, "", 204))
        // Neither the failures above nor this "1" counted, since the next "0" is the one that
        // stops it.
        assertFalse(check(service, "1"))
        assertTrue(check(service, "0"))
    }

    @Test
    fun stopsOnSevenOrWithoutUser() {
        signIn()
        assertTrue(check(service(), "7"))
        PluginCache.clean()
        val service = service()
        service.run()
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Only the "7" check reached the server; the userless run sent nothing.
        assertEquals(1, server.requestCount)
    }
}
