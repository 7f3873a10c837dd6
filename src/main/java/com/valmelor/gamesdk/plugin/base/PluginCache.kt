/*
 * Process-wide in-memory key-value store for the logged-in user's profile and a
 * first-password-change flag. clean wipes every entry at once, so logout and exit start from an
 * empty cache.
 */
package com.valmelor.gamesdk.plugin.base

object PluginCache {

    private const val KEY_USER_PROFILE = "USER_PROFILE"

    private const val KEY_FIRST_ALTER_PASSWORD = "FIRST_ALTER_PASSWORD"

    private val mCache: MutableMap<String, Any?> = LinkedHashMap()

    fun <T> put(key: String, value: T) {
        mCache[key] = value
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails only where the value is later used
     * as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? {
        return mCache[key] as T?
    }

    /**
     * Throws if no profile was stored; use userProfileOrNull before login.
     */
    val userProfile: UserProfile
        get() = get(KEY_USER_PROFILE)!!

    val userProfileOrNull: UserProfile?
        get() = get(KEY_USER_PROFILE)

    fun isFirstAlterPassword(): Boolean {
        return get<Boolean>(KEY_FIRST_ALTER_PASSWORD) ?: false
    }

    fun setFirstAlterPassword(value: Boolean) {
        put(KEY_FIRST_ALTER_PASSWORD, value)
    }

    fun putUserProfile(profile: UserProfile) {
        put(KEY_USER_PROFILE, profile)
    }

    fun clean() {
        mCache.clear()
    }
}
