/*
 * Checks that PluginHostCompat reads the host's context, app id, app key and channel. It also
 * checks that each callback is forwarded and recorded in StandInHost.calls in call order.
 * onRealnameAuthSuccess is forwarded at sdkVersionCode 106, which the base setup sets, but dropped
 * at 102. isEmulator for a generic fingerprint is false at 102 and true at 106.
 * gameActivityOrientation follows the configuration the host's main activity was built under.
 */
package com.valmelor.gamesdk.plugin.base

import android.content.res.Configuration
import com.valmelor.gamesdk.UserToken
import com.valmelor.gamesdk.internal.StandInHost
import com.valmelor.gamesdk.internal.floater.Floater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

class PluginHostCompatTest : PluginTest() {

    @Test
    fun forwardsToTheHostBehindItsVersionGates() {
        // appId is set before reading, so the first value in the list must come from the host.
        StandInHost.appId = 42
        assertSame(app, PluginHostCompat.context)
        assertEquals(listOf<Any>(42, "stand-in-app-key", "stand-in-channel"),
            listOf(PluginHostCompat.appId, PluginHostCompat.appKey, PluginHostCompat.channelId))
        with(PluginHostCompat) {
            onNewRegisterUser(); onLoginSuccess(UserToken()); onLoginFailed(); onPayFailed("no"); onPaySuccess(6)
            setFloaterImpl(object : Floater {}); updateFloater(); toggleFloater(); onRealnameAuthSuccess(18, false)
        }
        assertEquals(listOf("onNewRegisterUser", "onLoginSuccess", "onLoginFailed", "onPayFailed(no)", "onPaySuccess(6)",
            "setFloaterImpl", "updateFloater", "toggleFloater", "onRealnameAuthSuccess(18, false)"), StandInHost.calls)
        StandInHost.sdkVersionCode = 102
        PluginHostCompat.onRealnameAuthSuccess(18, false)
        // At version 102 the repeated call is not forwarded, so the list stays at its nine
        // entries.
        assertEquals(9, StandInHost.calls.size)

        ShadowBuild.setFingerprint("generic/sdk_gphone/emu:11")
        // The version is still 102 here, so this false comes from the version gate, not from the
        // fingerprint.
        assertFalse(PluginHostCompat.isEmulator)
        StandInHost.sdkVersionCode = 106
        assertTrue(PluginHostCompat.isEmulator)

        assertEquals(Configuration.ORIENTATION_PORTRAIT, PluginHostCompat.gameActivityOrientation)
        // The qualifier change comes before the main activity is built, so that activity reports
        // landscape.
        RuntimeEnvironment.setQualifiers("+land")
        StandInHost.mainActivity = game()
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, PluginHostCompat.gameActivityOrientation)
    }
}
