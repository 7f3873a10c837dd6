/*
 * Both helpers clear the in-memory plugin cache first, then hand logout or game exit to the host.
 */
package com.valmelor.gamesdk.plugin.base

fun preformLogout() {
    PluginCache.clean()
    PluginHostCompat.logout()
}

fun preformExitGame() {
    PluginCache.clean()
    PluginHostCompat.onExitGame()
}
