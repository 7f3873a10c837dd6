/*
 * Exercises the in-app web page screen through Robolectric's WebView shadow. It covers the start
 * URL, the title and progress from the chrome client, the YYKit JavaScript bridge, link handling,
 * back navigation and finishing. Callbacks are invoked on the shadow's clients directly, not
 * through a loaded page.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class H5PageActivityTest : PluginTest() {

    @Test
    fun loadsThePageAndAnswersItsBridge() {
        signIn()
        val url = server.url("/notice.html").toString()
        H5PageActivity.starter(app, url)
        val page = started(H5PageActivity::class.java)
        val web = shadowOf(page.findViewById<WebView>(R.id.web_view))
        assertEquals(url, web.lastLoadedUrl)
        val view = page.findViewById<WebView>(R.id.web_view)
        // The page title replaces the screen's title text.
        web.webChromeClient.onReceivedTitle(view, "活动公告")
        assertEquals("活动公告", page.findViewById<TextView>(R.id.abc_title).text.toString())
        val progress = page.findViewById<View>(R.id.abc_progress)
        // Progress below 100 shows the bar, and 100 hides it.
        web.webChromeClient.onProgressChanged(view, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        web.webChromeClient.onProgressChanged(view, 100)
        assertEquals(View.GONE, progress.visibility)

        val bridge = web.getJavascriptInterface("YYKit")
        // Tells the client that a page started, then calls the bridge's user(). The answer depends
        // on that page's URL.
        val user = { page: String -> web.webViewClient.onPageStarted(view, page, null); bridge.javaClass.getMethod("user").invoke(bridge) }
        // A page on the game server gets the signed-in uid and sid in a result/error/data
        // envelope. A page on another host gets an empty string.
        assertEquals("""{"result":0,"error":"ok","data":{"uid":"u1","sid":"s1"}}""", user(server.url("/next").toString()))
        assertEquals("", user("https://ads.example.com/"))
        bridge.javaClass.getMethod("toast", String::class.java).invoke(bridge, "领取成功")
        idleUntil { toast() != null }
        assertEquals("领取成功", toast())
    }

    @Test
    fun linksBackAndStop() {
        H5PageActivity.starter(app, server.url("/").toString())
        val controller = Robolectric.buildActivity(H5PageActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val page = controller.get()
        val view = page.findViewById<WebView>(R.id.web_view)
        val web = shadowOf(view)
        // URLs on the game server stay in the WebView. Another scheme is consumed and handed to
        // the system as a started intent carrying that URL.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(view, server.url("/next").toString()))
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(view, "weixin://pay?id=1"))
        assertEquals("weixin://pay?id=1", shadowOf(app).nextStartedActivity.dataString)
        // Back goes back in the WebView's history while it can, and finishes the screen once it
        // cannot.
        web.setCanGoBack(true)
        page.findViewById<View>(R.id.abc_back).performClick()
        assertEquals(1, web.goBackInvocations)
        assertFalse(page.isFinishing)
        web.setCanGoBack(false)
        page.onBackPressed()
        assertTrue(page.isFinishing)
        // Without a URL in the intent the screen finishes on setup. With one, it still finishes
        // once it is stopped.
        assertTrue(Robolectric.buildActivity(H5PageActivity::class.java, Intent(app, H5PageActivity::class.java))
            .setup().get().isFinishing)
        H5PageActivity.starter(app, server.url("/").toString())
        assertTrue(Robolectric.buildActivity(H5PageActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().pause().stop().get().isFinishing)
    }
}
