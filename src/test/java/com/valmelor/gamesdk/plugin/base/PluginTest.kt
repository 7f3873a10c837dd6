package com.valmelor.gamesdk.plugin.base

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.google.gson.Gson
import com.valmelor.gamesdk.internal.StandInHost
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * Starts the stand-in host with this test's application, and a game server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
abstract class PluginTest {
    lateinit var app: Application
    val server = MockWebServer()

    @Before
    fun startHost() {
        app = RuntimeEnvironment.getApplication()
        StandInHost.start(app)
        // Tests that need an older version gate lower this value themselves.
        StandInHost.sdkVersionCode = 106
        // With fail-fast on, a request with no queued reply gets an error response at once instead
        // of blocking until a reply is enqueued.
        server.setDispatcher(QueueDispatcher().apply { setFailFast(true) })
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        StandInHost.server = server.url("/").toString()
        PluginCache.clean()
        // The flags are cleared so a screen recorded as showing by an earlier test cannot make a
        // starter refuse to open.
        listOf(sIsAccountNotifyActivityShowing, sIsRealNameAuthActivityShowing, sIsFCMRemindActivityShowing)
            .forEach { it.set(false) }
    }

    @After
    fun stopServer() = server.shutdown()

    fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * This waits up to five seconds. If nothing arrived, !! throws and fails the test.
     */
    fun request(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!

    /**
     * The default profile's u1 and s1 are the values that later tests expect in request bodies.
     */
    fun signIn(json: String = """{"userid":"u1","sessionid":"s1","username":"player"}"""): UserProfile =
        Gson().fromJson(json, UserProfile::class.java).also { PluginCache.putUserProfile(it) }

    /** The game's own activity, from which a host starts screens that need an activity. */
    fun game(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Builds the activity that the code under test last started. */
    fun <T : Activity> started(cls: Class<T>): T {
        // nextStartedActivity consumes the recorded intent. The Kotlin assert below is checked
        // only when JVM assertions are enabled.
        val intent = shadowOf(app).nextStartedActivity
        assert(intent.component!!.className == cls.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main thread until [done] or [ms] pass. */
    fun idleUntil(ms: Long = 5000, done: () -> Boolean) {
        // The loop idles every 10 ms. The final idle after it runs anything the last step posted,
        // even when done() was true on the first check.
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
