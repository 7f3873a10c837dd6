/*
 * Stand-in for the game SDK host's top-level API. The real host loads this plug-in and is not
 * part of this project; see README.md.
 */
package com.valmelor.gamesdk

import com.valmelor.gamesdk.internal.StandInHost

/**
 * Marks a host callback that only hosts of at least this SDK version have.
 */
@Retention(AnnotationRetention.BINARY)
annotation class RequireSdkApi(val version: Int)

/**
 * The token the host hands to the game after a login.
 */
class UserToken

/**
 * The host's SDK version, a setting of the stand-in host.
 */
fun getSdkVersionCode(): Int = StandInHost.sdkVersionCode
