/*
 * Immutable value for one login, compared field by field as a data class.
 */
package com.valmelor.gamesdk.plugin.base.data

data class LoginRecord(
    val uid: String,
    val sessionId: String,
    val username: String,
    val mobile: String?,
    val appId: Int,
    val loginTime: Long
)
