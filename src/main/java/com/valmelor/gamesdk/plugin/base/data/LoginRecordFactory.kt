/*
 * Builds LoginRecord values either from the current row of a database cursor or from a user
 * profile at the moment of login.
 */
package com.valmelor.gamesdk.plugin.base.data

import android.database.Cursor
import com.valmelor.gamesdk.plugin.base.PluginHostCompat
import com.valmelor.gamesdk.plugin.base.UserProfile

fun LoginRecord(c: Cursor): LoginRecord {
    // Each column is looked up by name, so the cursor must include every LoginRecordEntry column
    // and already sit on a row.
    val userId = c.getString(c.getColumnIndex(LoginRecordEntry.COLUMN_UID))
    val sessionId = c.getString(c.getColumnIndex(LoginRecordEntry.COLUMN_SESSION_ID))
    val username = c.getString(c.getColumnIndex(LoginRecordEntry.COLUMN_USERNAME))
    val mobile = c.getString(c.getColumnIndex(LoginRecordEntry.COLUMN_MOBILE))
    val appId = c.getInt(c.getColumnIndex(LoginRecordEntry.COLUMN_APP_ID))
    val loginTime = c.getLong(c.getColumnIndex(LoginRecordEntry.COLUMN_LOGIN_TIME))
    return LoginRecord(userId, sessionId, username, mobile, appId, loginTime)
}

fun LoginRecord(userProfile: UserProfile): LoginRecord {
    val uid = userProfile.userId
    val sessionId = userProfile.sessionId
    val username = userProfile.username
    val mobile = userProfile.mobile
    // appId comes from the plugin host, not the profile, and loginTime is wall-clock milliseconds
    // taken when this runs.
    val appId = PluginHostCompat.appId
    val loginTime = System.currentTimeMillis()
    return LoginRecord(uid, sessionId, username, mobile, appId, loginTime)
}
