/*
 * Returns NONE when no profile is cached or its state code is null.
 */
package com.valmelor.gamesdk.plugin.base

fun getUserRealnameAuthState(): RealnameAuthState {
    val profile = PluginCache.userProfileOrNull ?: return RealnameAuthState.NONE

    return RealnameAuthState.valueOf(profile.realnameAuthState ?: -1)
}
