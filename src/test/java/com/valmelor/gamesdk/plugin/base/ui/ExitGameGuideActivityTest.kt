/*
 * Drives the exit-guide screen with Robolectric against the mock web server. It covers the advert
 * lookup and its caching, where a tap on the advert leads, the exit button's report-then-exit
 * path, and the ways the screen closes without exiting the game. Each test builds the activity
 * through guide() and queues the server's replies before the screen asks for them. Where work
 * finishes later, the test waits with idleUntil.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.valmelor.gamesdk.internal.StandInHost
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.ktx.assertActivityNotDestroy
import com.valmelor.gamesdk.plugin.base.ktx.loadFormUrl
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class ExitGameGuideActivityTest : PluginTest() {

    /**
     * Builds the activity with an explicit intent and runs it up to resumed. Each call gives a new
     * instance, so a second call shows what survives in PluginCache rather than in the activity.
     */
    private fun guide(): ActivityController<ExitGameGuideActivity> =
        Robolectric.buildActivity(ExitGameGuideActivity::class.java, Intent(app, ExitGameGuideActivity::class.java)).setup()

    /**
     * Builds the advert reply as JSON with code 0. The advert fields appid, image and href sit
     * under data, and any of them may be null.
     */
    private fun advert(appId: String?, image: String?, link: String?) = reply(com.google.gson.Gson().toJson(
        mapOf("code" to 0, "message" to "ok", "data" to mapOf("appid" to appId, "image" to image, "href" to link))))

    @Test
    fun advertIsAskedOnceKeptAndShown() {
        // A real 4x4 PNG, so that the image response can be decoded into a drawable.
        val png = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Queues two replies in order: the advert first, with its image URL on the mock server,
        // then the PNG that URL returns.
        advert("12", server.url("/adv.png").toString(), null)
        server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())).setHeader("Content-Type", "image/png"))
        val first = guide().get().findViewById<ImageView>(R.id.advertising_image)
        // The advert lookup must be the first request, and it is made as soon as the screen is set
        // up.
        assertEquals("/index/guideImageWhenExit", request().path)
        idleUntil { first.drawable != null && first.visibility == View.VISIBLE }
        assertEquals("/adv.png", request().path)
        assertTrue(first.drawable != null)
        // A second screen shows the advert without waiting, because the advert was kept in
        // PluginCache after the first fetch.
        val again = guide().get().findViewById<ImageView>(R.id.advertising_image)
        assertEquals(View.VISIBLE, again.visibility)
        // Lets half a second pass, so that any late request reaches the server before the check
        // below.
        idleUntil(500) { false }
        // Reads the remaining recorded requests, waiting up to 100 ms for each, until none is
        // left. No second advert lookup may be among them.
        val later = generateSequence { server.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS)?.path }
        assertFalse(later.any { it == "/index/guideImageWhenExit" })
        // Two kinds of failure: an HTTP 500, and a reply with a non-zero code. Each starts with an
        // empty cache, so a lookup is made, and the image must end up hidden.
        for (failure in listOf(MockResponse().setResponseCode(500), MockResponse().setBody("""{"code":3,"message":"no"}"""))) {
            PluginCache.clean()
            server.enqueue(failure)
            val view = guide().get().findViewById<ImageView>(R.id.advertising_image)
            idleUntil(500) { false }
            assertEquals(View.GONE, view.visibility)
        }
    }

    @Test
    fun advertTapOpensTheAssistantOrTheLink() {
        val link = server.url("/page").toString()
        // A tap before any advert has loaded does nothing: the screen stays open and no activity
        // is started.
        val early = guide().get()
        early.findViewById<View>(R.id.advertising_image).performClick()
        assertFalse(early.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        val opened = mutableListOf<Intent>()
        // Each tap starts with an empty cache and serves an advert that has a link but no image.
        // It waits until the advert is cached under EXIT_ADVERTISING, taps it, checks that the
        // screen finishes, and records the intent the tap started.
        fun tap(appId: String?) {
            PluginCache.clean()
            advert(appId, null, link)
            val activity = guide().get()
            idleUntil { PluginCache.get<Any>("EXIT_ADVERTISING") != null }
            activity.findViewById<View>(R.id.advertising_image).performClick()
            assertTrue(activity.isFinishing)
            opened += shadowOf(app).nextStartedActivity
        }
        // Without the assistant package installed, the tap falls back to a plain ACTION_VIEW of
        // the link.
        tap("12")
        assertEquals(Intent.ACTION_VIEW, opened[0].action)
        assertEquals(link, opened[0].dataString)
        // Once the assistant is installed, appid "12" opens its advert action with IntentAppId.
        // Appid "0" opens its web action with IntentUrl instead.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kuaiyou.assistant" })
        tap("12")
        assertEquals("com.kuaiyou.assistant.adv.game", opened[1].action)
        assertEquals("12", opened[1].getStringExtra("IntentAppId"))
        tap("0")
        assertEquals("com.kuaiyou.assistant.web.game", opened[2].action)
        assertEquals(link, opened[2].getStringExtra("IntentUrl"))
    }

    @Test
    fun exitReportsThenExitsTheGame() {
        signIn()
        // The advert lookup is answered with a 500, so that the next two replies are left for the
        // exit reports.
        reply("{}", 500)
        val activity = guide().get()
        request()
        reply("""{"code":0,"message":"ok"}""")
        reply("""{"code":0,"message":"ok"}""")
        activity.findViewById<View>(R.id.exit_game).performClick()
        idleUntil { activity.isFinishing }
        // The duration report and the offline call may arrive in either order, hence the
        // comparison as sets. Afterwards the profile is cleared and the host has been told
        // onExitGame once.
        assertEquals(setOf("/userinfoingame/gameDuration", "/user/offline"), setOf(request().path, request().path))
        assertNull(PluginCache.userProfileOrNull)
        assertEquals(listOf("onExitGame"), StandInHost.calls)
    }

    @Test
    fun closeCancelHomeKeyAndStopOnlyClose() {
        // Close and cancel each finish the screen. So do a home-key CLOSE_SYSTEM_DIALOGS broadcast
        // and stopping the activity, and none of these calls the host.
        for (id in listOf(R.id.abc_close, R.id.abc_cancel)) {
            val activity = guide().get()
            activity.findViewById<View>(id).performClick()
            assertTrue(activity.isFinishing)
        }
        val home = guide().get()
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idleUntil { home.isFinishing }
        assertTrue(home.isFinishing)
        assertTrue(guide().pause().stop().get().isFinishing)
        assertTrue(StandInHost.calls.isEmpty())
    }

    @Test
    fun imageLoaderSkipsEmptyUrlsAndDestroyedActivities() {
        val controller = guide()
        val view = controller.get().findViewById<ImageView>(R.id.advertising_image)
        // The drawable before any load; every call below must leave it in place.
        val placeholder = view.drawable
        // Null and empty URLs are skipped.
        view.loadFormUrl(null)
        view.loadFormUrl("")
        controller.pause().stop().destroy()
        // assertActivityNotDestroy returns false both for a destroyed activity and for null.
        assertFalse(assertActivityNotDestroy(controller.get()))
        assertFalse(assertActivityNotDestroy(null))
        view.loadFormUrl(server.url("/adv.png").toString())
        idleUntil(300) { false }
        assertEquals(placeholder, view.drawable)
        // The one request counted is the screen's own advert lookup; the load after destroy adds
        // none.
        assertEquals(1, server.requestCount)
    }
}
