package com.valmelor.gamesdk.plugin.base.ui

import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.R
import org.junit.Assert.assertEquals
import org.junit.Test

class RealNameAuthActivityTest : PluginTest() {

    @Test
    fun emptyNameShowsItsHintAndSendsNothing() {
        RealNameAuthActivity.starter(game(), RealNameAuthActivity.SCENE_LOGIN_REMIND)
        val activity = started(RealNameAuthActivity::class.java)
        activity.findViewById<android.view.View>(R.id.abc_submit).performClick()
        assertEquals("请输入真实姓名", toast())
        assertEquals(0, server.requestCount)
    }
}
