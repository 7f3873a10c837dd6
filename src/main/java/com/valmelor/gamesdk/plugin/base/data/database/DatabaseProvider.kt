/*
 * Opens the account databases. The internal one is opened by file name in app storage, and the
 * external one as a file in a directory on shared external storage. The external database is
 * returned only when read/write permission is held and its directory exists or can be created.
 * Otherwise an error is logged and null is returned.
 */
package com.valmelor.gamesdk.plugin.base.data.database

import android.content.Context
import android.os.Environment
import com.valmelor.gamesdk.plugin.base.PluginHostCompat
import com.valmelor.gamesdk.util.Logger
import com.valmelor.gamesdk.util.hasRWExternalStoragePermission
import java.io.File

private const val TAG = "DatabaseProvider"

private const val INTERNAL_DATABASE_NAME = "xk_accounts.db"

private const val EXTERNAL_DATABASE_DIR = "XKSDK"

private const val EXTERNAL_DATABASE_NAME = "sdk3.bin"

fun provideInternalAccountDatabase(): InternalAccountDatabase {
    val ctx = PluginHostCompat.context
    return InternalAccountDatabase(ctx, INTERNAL_DATABASE_NAME)
}

fun provideExternalAccountDatabase(): ExternalAccountDatabase? {
    val ctx = PluginHostCompat.context
    if (!hasRWExternalStoragePermission(ctx)) {
        Logger.err(TAG, "未拥有外部储存空间读写权限，无法创建SD卡数据库")
        return null
    }

    val externalStorageRoot = Environment.getExternalStorageDirectory()
    // mkdirs runs only when the directory is missing, and the return inside exits the whole
    // function.
    val databaseDir = File(externalStorageRoot, EXTERNAL_DATABASE_DIR).also { f ->
        if (!f.exists() && !f.mkdirs()) {
            Logger.err(TAG, "在SD卡下创建数据库目录失败")
            return null
        }
    }
    val databasePath = File(databaseDir, EXTERNAL_DATABASE_NAME).path
    // Passing a full path as the helper's name opens that exact file instead of one in app
    // storage.
    return ExternalAccountDatabase(ctx, databasePath)
}
