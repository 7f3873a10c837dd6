package com.valmelor.gamesdk.plugin.base

/**
 * Colours the plug-in's screens share.
 */
object Colors {
    /** Status-bar colour of opaque screens. */
    const val PRIMARY: Int = 0xFF1E6FD9.toInt()
}
