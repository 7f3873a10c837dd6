/*
 * Checks the fragment form of real-name verification, hosted in a plain FragmentActivity. It
 * covers its input checks, sending again after a server error, the success callback and profile
 * update, and its close button, which finishes the host with RESULT_OK.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.view.View
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RealNameAuthFragmentTest : PluginTest() {

    /**
     * Adds the fragment to a fresh activity's content view with commitNow, so the fragment's view
     * exists when this returns.
     */
    private fun host(fragment: RealNameAuthFragment): FragmentActivity =
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
            it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }

    @Test
    fun submitsAndRunsTheCallbackOnSuccess() {
        val profile = signIn()
        var verified = false
        val fragment = RealNameAuthFragment.newInstance().apply { setRealnameAuthSuccessCallback { verified = true } }
        host(fragment)
        submit(fragment.view!!, name = "")
        assertEquals("请输入真实姓名", toast())
        submit(fragment.view!!, id = "12345")
        assertEquals("请输入有效的18位身份证号码", toast())
        // The first submit meets a 500 and the second gets the verified reply, so the form must
        // accept a second send after an error.
        reply("{}", 500)
        reply("""{"code":0,"message":"ok","data":{"age":17,"status":0}}""")
        submit(fragment.view!!)
        idleUntil { toast() == "服务器不稳定，请稍后重试" }
        submit(fragment.view!!)
        idleUntil { verified }
        // The body is the same URL-encoded form that the activity sends.
        assertEquals("name=%E5%BC%A0%E4%B8%89&card=$VALID_ID", request().body.readUtf8())
        assertEquals("认证成功", toast())
        assertTrue(profile.isRealnameAuth)
        assertEquals(17, profile.age)
    }

    @Test
    fun closeGivesResultOkUnlessNotCloseable() {
        // newInstance(false) hides the close button.
        val fixed = RealNameAuthFragment.newInstance(false).also { host(it) }
        assertEquals(View.GONE, fixed.view!!.findViewById<View>(R.id.abc_close).visibility)
        val fragment = RealNameAuthFragment.newInstance(true)
        val activity = host(fragment)
        fragment.view!!.findViewById<View>(R.id.abc_close).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
