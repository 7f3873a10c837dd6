/*
 * Declares the storage operations for saved accounts and login records. AbstractAccountDataSource
 * implements them over one SQLite database, and AccountRepository implements them by forwarding to
 * an internal store and an optional external one.
 */
package com.valmelor.gamesdk.plugin.base.data

interface AccountDataSource {
    fun getAccountRecords(): List<AccountRecord>
    fun saveAccountRecord(record: AccountRecord)
    fun saveAccountRecords(records: List<AccountRecord>)
    fun updateAccountPassword(userId: String, newPwd: String)
    fun deleteAccountPassword(userId: String)
    fun updateAccountAvatar(userId: String, avatar: String)
    fun getLastLoginRecord(): LoginRecord?
    fun getLoginRecords(): List<LoginRecord>
    fun saveLoginRecord(record: LoginRecord)
    fun saveLoginRecords(records: List<LoginRecord>)
    fun deleteAllLoginRecords()
}
