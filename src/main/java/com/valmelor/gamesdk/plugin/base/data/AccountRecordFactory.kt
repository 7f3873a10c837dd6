/*
 * Builds AccountRecord values through three top-level functions that read like extra constructors.
 * The UserProfile overload copies the id, name and avatar and passes them to the four-argument
 * overload. That overload stamps the host app name from PluginHostCompat.context and the current
 * time in milliseconds. The Cursor overload rebuilds a record from one database row.
 */
package com.valmelor.gamesdk.plugin.base.data

import android.database.Cursor

import com.valmelor.gamesdk.internal.PwdEncrypt
import com.valmelor.gamesdk.plugin.base.PluginHostCompat
import com.valmelor.gamesdk.plugin.base.UserProfile
import com.valmelor.gamesdk.util.getAppName

fun AccountRecord(userProfile: UserProfile, pwd: String): AccountRecord {
    return AccountRecord(
        userProfile.userId,
        userProfile.username,
        pwd, userProfile.avatar
    )
}

/**
 * Reads the row the cursor currently points at, by column name; a null or empty stored password
 * becomes "", and any other is decrypted with PwdEncrypt.
 */
fun AccountRecord(c: Cursor): AccountRecord {
    return AccountRecord(
        uid = c.getString(c.getColumnIndex(AccountRecordEntry.COLUMN_UID)),
        username = c.getString(c.getColumnIndex(AccountRecordEntry.COLUMN_USERNAME)),
        pwd = c.getString(c.getColumnIndex(AccountRecordEntry.COLUMN_PASSWORD))
            .let { if (it.isNullOrEmpty()) "" else PwdEncrypt.decryptPwd(it) },
        avatar = c.getString(c.getColumnIndex(AccountRecordEntry.COLUMN_AVATAR)),
        app = c.getString(c.getColumnIndex(AccountRecordEntry.COLUMN_APP_NAME)),
        loginTime = c.getLong(c.getColumnIndex(AccountRecordEntry.COLUMN_LOGIN_TIME))
    )
}

fun AccountRecord(
    uid: String,
    username: String,
    pwd: String,
    avatar: String?
): AccountRecord {
    return AccountRecord(
        uid = uid,
        username = username,
        pwd = pwd,
        avatar = avatar,
        app = PluginHostCompat.context.getAppName(),
        loginTime = System.currentTimeMillis()
    )
}
