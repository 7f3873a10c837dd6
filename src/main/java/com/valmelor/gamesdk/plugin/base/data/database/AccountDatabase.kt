/*
 * Base SQLite helper that creates both record tables when a database file is first made.
 * Subclasses only fix its name and version.
 */
package com.valmelor.gamesdk.plugin.base.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class AccountDatabase(ctx: Context, name: String, version: Int)
    : SQLiteOpenHelper(ctx, name, null, version) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ACCOUNT_RECORD)
        db.execSQL(SQL_CREATE_LOGIN_RECORD)
    }

    /**
     * This has no upgrade steps, so raising a subclass VERSION alters no table.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
