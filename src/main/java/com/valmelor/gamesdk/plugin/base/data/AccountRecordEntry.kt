/*
 * Names the SQLite table and columns for saved accounts, shared by AbstractAccountDataSource and
 * the Cursor-based AccountRecord factory.
 */
package com.valmelor.gamesdk.plugin.base.data

class AccountRecordEntry {
    companion object {
        const val TABLE_NAME = "logged_user"
        const val COLUMN_UID = "uid"
        const val COLUMN_USERNAME = "username"
        const val COLUMN_PASSWORD = "pwd"
        const val COLUMN_AVATAR = "avatar"
        const val COLUMN_APP_NAME = "app_name"
        const val COLUMN_LOGIN_TIME = "logged_time"
    }
}
