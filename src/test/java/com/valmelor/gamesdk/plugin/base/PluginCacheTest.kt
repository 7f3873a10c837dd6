/*
 * Checks how PluginCache keeps a UserProfile parsed from server JSON. Equality and the hash code
 * ignore sessionid but not userid. isnewuser 1 marks a new register, and 2 does not. clean() drops
 * the profile and resets the first-alter-password flag. It also checks that each validator shows
 * its own toast when it refuses input, and that the 18-character ID check works.
 */
package com.valmelor.gamesdk.plugin.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PluginCacheTest : PluginTest() {

    @Test
    fun profileFromServerJsonIsKeptUntilClean() {
        val profile = signIn("""{"userid":"u9","sessionid":"s9","username":"p","certify":true,
            "realnameAuthState":1,"age":16,"isnewuser":1,"photo":"a.png"}""")
        assertTrue(profile.isRealnameAuth && profile.isNewRegister)
        // The JSON key photo reaches the avatar property, while realnameAuthState and age keep
        // their names.
        assertEquals(Triple(1, 16, "a.png"), Triple(profile.realnameAuthState, profile.age, profile.avatar))
        assertEquals(profile, PluginCache.userProfile)
        fun read(json: String) = com.google.gson.Gson().fromJson(json, UserProfile::class.java)
        // This JSON has the same userid but a different sessionid, and every other field is
        // missing, yet it still counts as equal to profile.
        val other = read("""{"userid":"u9","sessionid":"other"}""")
        assertEquals(profile, other)
        assertEquals(profile.hashCode(), other.hashCode())
        assertFalse(profile == read("""{"userid":"u8","sessionid":"s9"}"""))
        // signIn replaces the cached profile, and isnewuser 2 does not mark a new register.
        assertFalse(signIn("""{"userid":"u9","isnewuser":2}""").isNewRegister)

        assertFalse(PluginCache.isFirstAlterPassword())
        PluginCache.setFirstAlterPassword(true)
        assertTrue(PluginCache.isFirstAlterPassword())
        PluginCache.clean()
        assertFalse(PluginCache.isFirstAlterPassword())
        assertNull(PluginCache.userProfileOrNull)
    }

    @Test
    fun validatorsToastTheirOwnMessage() {
        // Each failing call is paired with the toast it must leave. toast() reads only the latest
        // toast, so each message is checked straight after its own call.
        for ((check, message) in listOf({ validateMobileNum(app, "") } to "请输入手机号码",
                { validateMobileNum(app, "2380000000") } to "请输入正确的手机号码",
                { validateSMSCode(app, "") } to "请输入验证码", { validateSMSCode(app, "123") } to "请输入正确的验证码")) {
            assertFalse(check())
            assertEquals(message, toast())
        }
        // A 3-digit code is refused and a 4-digit one accepted.
        assertTrue(validateMobileNum(app, "13800000000") && validateSMSCode(app, "1234"))
        // A lowercase x as the last character is accepted.
        assertTrue(isIDCard18("11010119900307123x"))
        assertTrue(isIDCard18("110101199012001234") && isIDCard18("110101199010311234"))
        // Each of these three malformed values must be refused.
        for (bad in listOf("110101199003321234", "110101199003|71233", "110101199000071233")) assertFalse(isIDCard18(bad))
    }
}
