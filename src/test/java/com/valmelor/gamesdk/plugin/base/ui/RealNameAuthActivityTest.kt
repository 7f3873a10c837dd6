/*
 * Drives the real-name verification screen against the mock server. It covers the local checks on
 * the form, the verified and under-review replies, error messages, a pending request when the
 * screen is destroyed, and the close button with the reminder time. The top-level submit() is
 * shared with the fragment test, which uses the same form field ids.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.valmelor.gamesdk.internal.Prefs
import com.valmelor.gamesdk.internal.StandInHost
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * An 18-character ID that passes the form's check; the tests also check that it is sent unchanged.
 */
const val VALID_ID = "11010119900307123X"

/** Fills the real-name form of [screen] and taps submit. */
fun submit(screen: View, name: String = "张三", id: String = VALID_ID) {
    screen.findViewById<EditText>(R.id.edit_realname).setText(name)
    screen.findViewById<EditText>(R.id.edit_id).setText(id)
    screen.findViewById<View>(R.id.abc_submit).performClick()
}

class RealNameAuthActivityTest : PluginTest() {

    private fun open(scene: Int, closeable: Boolean = true): Activity {
        RealNameAuthActivity.starter(game(), scene, closeable)
        return started(RealNameAuthActivity::class.java)
    }

    /**
     * The window's decor view, so that submit can find the form fields anywhere on the screen.
     */
    private val Activity.screen: View get() = window.decorView

    @Test
    fun invalidInputShowsItsHintAndSendsNothing() {
        val screen = open(RealNameAuthActivity.SCENE_LOGIN_REMIND).screen
        // Each bad input gets its own toast: an empty name, an empty ID, and an ID that differs
        // from VALID_ID in two digits and fails the check. No request is sent for any of them.
        submit(screen, name = "")
        assertEquals("请输入真实姓名", toast())
        submit(screen, id = "")
        assertEquals("请输入身份证号码", toast())
        submit(screen, id = "11010119901307123X")
        assertEquals("请输入有效的18位身份证号码", toast())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun verifiedReplyUpdatesProfileTellsHostAndCloses() {
        val profile = signIn()
        val game = game()
        // Started for a result, so the launched intent is read from nextStartedActivityForResult
        // and the result code can be checked.
        RealNameAuthActivity.starter(game, RealNameAuthActivity.SCENE_CP_CALLED, true, 7)
        val activity = Robolectric.buildActivity(RealNameAuthActivity::class.java,
            shadowOf(game).nextStartedActivityForResult.intent).setup().get()
        reply("""{"code":0,"message":"ok","data":{"age":20,"status":0}}""")
        submit(activity.screen)
        val button = activity.findViewById<View>(R.id.abc_submit)
        // While the request is in flight the button is disabled, and a second click does nothing,
        // so exactly one request is sent.
        assertFalse(button.isEnabled)
        assertFalse(button.performClick())
        val sent = request()
        assertEquals("/user/certify_gov", sent.path)
        // The form is posted URL-encoded as name and card.
        assertEquals("name=%E5%BC%A0%E4%B8%89&card=$VALID_ID", sent.body.readUtf8())
        idleUntil { activity.isFinishing }
        assertEquals("认证成功", toast())
        // Status 0 means verified. The profile takes the age and state, the host hears
        // onRealnameAuthSuccess with the age, the result is RESULT_OK, and the reminder time stays
        // unset.
        assertTrue(profile.isRealnameAuth)
        assertEquals(0, profile.realnameAuthState)
        assertEquals(20, profile.age)
        assertEquals(listOf("onRealnameAuthSuccess(20, true)"), StandInHost.calls)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1, server.requestCount)
        assertEquals(-1L, Prefs.getLong("LAST_REMIND_REALNAME_AUTH_TIME"))
    }

    @Test
    fun otherStatusesFailOrWaitForReview() {
        val profile = signIn()
        val activity = open(RealNameAuthActivity.SCENE_ACCOUNT_NOTIFY)
        // A missing status and status 2 both fail and keep the screen open. The toast shadow is
        // reset between rounds, so that the next wait sees a new toast.
        for (data in listOf("""{"age":20}""", """{"age":20,"status":2}""")) {
            reply("""{"code":0,"message":"ok","data":$data}""")
            submit(activity.screen)
            idleUntil { toast() != null }
            assertEquals("认证失败", toast())
            assertFalse(activity.isFinishing)
            org.robolectric.shadows.ShadowToast.reset()
        }
        // Status 1 means under review. The state is stored but not counted as verified, the screen
        // closes with RESULT_OK, and the host is not told.
        reply("""{"code":0,"message":"ok","data":{"age":0,"status":1}}""")
        submit(activity.screen)
        idleUntil { activity.isFinishing }
        assertEquals("提交成功，正在认证中", toast())
        assertEquals(1, profile.realnameAuthState)
        assertFalse(profile.isRealnameAuth)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(StandInHost.calls.isEmpty())
    }

    @Test
    fun errorsShowTheirMessageAndKeepTheScreen() {
        val activity = open(RealNameAuthActivity.SCENE_PAYMENT)
        // A 500, an empty 204, a non-zero code with its message, and a dropped connection each
        // show their own message and re-enable the button.
        val replies = listOf(
            MockResponse().setResponseCode(500) to "服务器不稳定，请稍后重试",
            MockResponse().setResponseCode(204) to "网络连接失败，请稍后重试",
            MockResponse().setBody("""{"code":1002,"message":"身份证已被使用"}""") to "身份证已被使用",
            MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) to "网络连接失败，请稍后重试")
        for ((response, message) in replies) {
            server.enqueue(response)
            submit(activity.screen)
            idleUntil { activity.findViewById<View>(R.id.abc_submit).isEnabled }
            assertEquals(message, toast())
        }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun leavingCancelsThePendingRequest() {
        val game = game()
        RealNameAuthActivity.starter(game, RealNameAuthActivity.SCENE_FCM)
        val controller = Robolectric.buildActivity(RealNameAuthActivity::class.java,
            shadowOf(app).nextStartedActivity).setup()
        // The reply is held back 300 ms, so the screen is destroyed while the request is pending.
        // No toast may appear afterwards.
        server.enqueue(MockResponse().setBody("""{"code":1,"message":"late"}""").setHeadersDelay(300,
            java.util.concurrent.TimeUnit.MILLISECONDS))
        submit(controller.get().screen)
        request()
        controller.pause().stop().destroy()
        idleUntil(800) { false }
        assertNull(toast())
        assertFalse(controller.get().findViewById<View>(R.id.abc_submit).isEnabled)
    }

    @Test
    fun closeButtonAndReminderTime() {
        // A non-closeable screen hides its close button. The account-notify scene leaves the
        // reminder time unset, while the login-reminder scene stores it.
        val fixed = open(RealNameAuthActivity.SCENE_ACCOUNT_NOTIFY, closeable = false)
        assertEquals(View.GONE, fixed.findViewById<View>(R.id.abc_close).visibility)
        assertEquals(-1L, Prefs.getLong("LAST_REMIND_REALNAME_AUTH_TIME"))
        val activity = open(RealNameAuthActivity.SCENE_LOGIN_REMIND)
        assertTrue(Prefs.getLong("LAST_REMIND_REALNAME_AUTH_TIME") > 0)
        // Back is ignored; close finishes the screen with RESULT_OK.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.abc_close).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
