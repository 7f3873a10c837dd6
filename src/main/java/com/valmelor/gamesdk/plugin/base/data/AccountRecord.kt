/*
 * Holds one saved account; pwd is held decrypted and encrypted only when stored.
 */
package com.valmelor.gamesdk.plugin.base.data

data class AccountRecord(
    val uid: String,
    val username: String,
    val pwd: String,
    val avatar: String?,
    val app: String,
    val loginTime: Long
)
