/*
 * Checks that getUserRealnameAuthState reads the cached profile. It gives NONE with no profile,
 * with the default state and with the unknown value 5, PROCESSING for 1, and SUCCESS for 0.
 * Setting the field on the returned object changes the result at once, so the cache keeps that
 * same instance.
 */
package com.valmelor.gamesdk.plugin.base

import org.junit.Assert.assertEquals
import org.junit.Test

class RealnameAuthenticationTest : PluginTest() {

    @Test
    fun stateFollowsTheSignedInProfile() {
        assertEquals(RealnameAuthState.NONE, getUserRealnameAuthState())
        val profile = signIn()
        assertEquals(RealnameAuthState.NONE, getUserRealnameAuthState())
        profile.realnameAuthState = 1
        assertEquals(RealnameAuthState.PROCESSING, getUserRealnameAuthState())
        profile.realnameAuthState = 0
        assertEquals(RealnameAuthState.SUCCESS, getUserRealnameAuthState())
        profile.realnameAuthState = 5
        assertEquals(RealnameAuthState.NONE, getUserRealnameAuthState())
    }
}
