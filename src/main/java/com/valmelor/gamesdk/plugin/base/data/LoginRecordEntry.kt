/*
 * Names the logged_records table and its columns, so that the cursor-based LoginRecord factory can
 * read each field by column name.
 */
package com.valmelor.gamesdk.plugin.base.data

class LoginRecordEntry {
    companion object {
        const val TABLE_NAME = "logged_records"
        const val COLUMN_USERNAME = "username"
        const val COLUMN_MOBILE = "mobile"
        const val COLUMN_UID = "uid"
        const val COLUMN_SESSION_ID = "session_id"
        const val COLUMN_APP_ID = "app_id"
        const val COLUMN_LOGIN_TIME = "logged_time"
    }
}
