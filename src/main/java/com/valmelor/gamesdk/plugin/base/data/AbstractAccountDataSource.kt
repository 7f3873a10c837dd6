/*
 * Reads and writes two SQLite tables of one AccountDatabase: saved accounts and login records.
 * Passwords are encrypted with PwdEncrypt before being written, and the Cursor-based AccountRecord
 * factory decrypts them on the way out; an empty password stays an empty string in both
 * directions. Single saves look up the uid first and then update or insert. List saves insert
 * every record inside one transaction. Reads return rows newest first by logged_time.
 */
package com.valmelor.gamesdk.plugin.base.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.valmelor.gamesdk.internal.PwdEncrypt
import com.valmelor.gamesdk.plugin.base.data.database.AccountDatabase

abstract class AbstractAccountDataSource(protected val db: AccountDatabase) : AccountDataSource {
    override fun getAccountRecords(): List<AccountRecord> {
        try {
            // The literal table name equals AccountRecordEntry.TABLE_NAME, and logged_time is the
            // column that createAccountRecordContentValues fills from loginTime, so the newest
            // saved account comes first.
            val cursor =
                db.readableDatabase.rawQuery("SELECT * FROM logged_user ORDER BY logged_time DESC",
                    null)
            // An empty table returns emptyList() here; any query or read error is printed and also
            // yields an empty list. The cursor is closed on every path.
            cursor?.use {
                if (cursor.count > 0) {
                    val records = ArrayList<AccountRecord>()
                    while (cursor.moveToNext()) {
                        // Each row goes through the Cursor overload of AccountRecord, which
                        // decrypts the stored password.
                        val record: AccountRecord = AccountRecord(cursor)
                        records.add(record)
                    }
                    return records
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    /**
     * Upserts by uid: the lookup decides between update and insert, so a second save of the same
     * uid updates the existing row instead of adding one. The lookup and the write are separate
     * statements with no transaction around them.
     */
    override fun saveAccountRecord(record: AccountRecord) {
        val db = db.writableDatabase
        val cursor =
            db.rawQuery(
                "SELECT * FROM " + AccountRecordEntry.TABLE_NAME + " WHERE " + AccountRecordEntry.COLUMN_UID + "=?",
                arrayOf(record.uid))
        if (cursor != null && cursor.count > 0) {
            cursor.close()
            updateAccountRecord(db, record)
        } else {
            cursor?.close()
            db.insert(AccountRecordEntry.TABLE_NAME,
                null,
                createAccountRecordContentValues(record))
        }
    }

    /**
     * No uid lookup is done here, unlike saveAccountRecord. Whether a uid already in the table is
     * rejected therefore depends on the table's constraints, which insertOrThrow reports by
     * throwing.
     */
    override fun saveAccountRecords(records: List<AccountRecord>) {
        val db = db.writableDatabase
        db.beginTransaction()
        val listIter = records.iterator()
        while (listIter.hasNext()) {
            val values = createAccountRecordContentValues(listIter.next())
            try {
                db.insertOrThrow(AccountRecordEntry.TABLE_NAME, null, values)
            } catch (e: Exception) {
                // Rows that fail to insert are skipped
            }
        }
        // This is called after the loop because caught insert failures do not abort the batch.
        // Without it, endTransaction would roll back every insert.
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    private fun updateAccountRecord(db: SQLiteDatabase, record: AccountRecord) {
        db.update(AccountRecordEntry.TABLE_NAME,
            createAccountRecordContentValues(record),
            AccountRecordEntry.COLUMN_UID + "=?",
            arrayOf(record.uid))
    }

    /**
     * Only the password column changes, and other columns of the uid's row keep their values; an
     * unknown uid updates no row and adds none.
     */
    override fun updateAccountPassword(userId: String, newPwd: String) {
        val db = db.writableDatabase
        val values = ContentValues()
        values.put(AccountRecordEntry.COLUMN_PASSWORD, PwdEncrypt.encryptPwd(newPwd))
        db.update(AccountRecordEntry.TABLE_NAME,
            values,
            AccountRecordEntry.COLUMN_UID + "=?",
            arrayOf(userId))
    }

    /**
     * Writes an empty string, which the Cursor factory reads back as an empty pwd without calling
     * decryptPwd; the rest of the account row is kept.
     */
    override fun deleteAccountPassword(userId: String) {
        val db = db.writableDatabase
        val values = ContentValues()
        values.put(AccountRecordEntry.COLUMN_PASSWORD, "")
        db.update(AccountRecordEntry.TABLE_NAME,
            values,
            AccountRecordEntry.COLUMN_UID + "=?",
            arrayOf(userId))
    }

    override fun updateAccountAvatar(userId: String, avatar: String) {
        val db = db.writableDatabase
        val values = ContentValues()
        values.put(AccountRecordEntry.COLUMN_AVATAR, avatar)
        db.update(AccountRecordEntry.TABLE_NAME,
            values,
            AccountRecordEntry.COLUMN_UID + "=?",
            arrayOf(userId))
    }

    override fun getLastLoginRecord(): LoginRecord? {
        // LIMIT 0,1 skips no rows and returns one, so only the newest login record by logged_time
        // is read; an empty table gives null.
        val cursor =
            db.readableDatabase.rawQuery("SELECT * FROM logged_records ORDER BY logged_time DESC LIMIT 0,1",
                null)
        if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
            val record: LoginRecord = LoginRecord(cursor)
            cursor.close()
            return record
        }
        cursor?.close()
        return null
    }

    /**
     * Unlike getAccountRecords, this has no try/catch, so query or read errors reach the caller;
     * an empty table gives an empty list.
     */
    override fun getLoginRecords(): List<LoginRecord> {
        val cursor =
            db.readableDatabase.rawQuery("SELECT * FROM logged_records order by logged_time DESC",
                null)
        if (cursor != null) {
            val records = ArrayList<LoginRecord>()
            while (cursor.moveToNext()) {
                val loginRecord: LoginRecord = LoginRecord(cursor)
                records.add(loginRecord)
            }
            cursor.close()
            return records
        }
        return emptyList()
    }

    /**
     * Same uid upsert as saveAccountRecord: a repeat login for a uid rewrites its row, loginTime
     * included, instead of adding a row.
     */
    override fun saveLoginRecord(record: LoginRecord) {
        val db = db.writableDatabase
        val cursor =
            db.rawQuery(
                "SELECT * FROM logged_records WHERE uid=?",
                arrayOf(record.uid))
        if (cursor != null && cursor.count > 0) {
            cursor.close()
            updateLoginRecord(db, record)
        } else {
            cursor?.close()
            db.insert(LoginRecordEntry.TABLE_NAME,
                null,
                createLoginRecordContentValues(record))
        }
    }

    /**
     * Same batch pattern as saveAccountRecords: no uid lookup, failed inserts are skipped, and the
     * rest commit together.
     */
    override fun saveLoginRecords(records: List<LoginRecord>) {
        val db = db.writableDatabase
        db.beginTransaction()
        val listIter = records.iterator()
        while (listIter.hasNext()) {
            val values = createLoginRecordContentValues(listIter.next())
            try {
                db.insertOrThrow(LoginRecordEntry.TABLE_NAME, null, values)
            } catch (e: Exception) {
                // Rows that fail to insert are skipped
            }
        }
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    private fun updateLoginRecord(db: SQLiteDatabase, record: LoginRecord) {
        db.update(LoginRecordEntry.TABLE_NAME,
            createLoginRecordContentValues(record),
            LoginRecordEntry.COLUMN_UID + "=?",
            arrayOf(record.uid))
    }

    /**
     * A null where clause deletes every row of the login table; any exception is swallowed, so the
     * caller gets no sign of a failure.
     */
    override fun deleteAllLoginRecords() {
        try {
            db.writableDatabase.delete(LoginRecordEntry.TABLE_NAME, null, null)
        } catch (e: Exception) {
        }
    }

    /**
     * An empty password is stored as "" rather than encrypted, the same form deleteAccountPassword
     * writes; any other password is stored only in encrypted form.
     */
    private fun createAccountRecordContentValues(record: AccountRecord): ContentValues {
        val value = ContentValues()
        value.put(AccountRecordEntry.COLUMN_UID, record.uid)
        value.put(AccountRecordEntry.COLUMN_USERNAME, record.username)
        value.put(AccountRecordEntry.COLUMN_PASSWORD,
            if (record.pwd.length == 0) "" else PwdEncrypt.encryptPwd(record.pwd))
        value.put(AccountRecordEntry.COLUMN_AVATAR, record.avatar)
        value.put(AccountRecordEntry.COLUMN_APP_NAME, record.app)
        value.put(AccountRecordEntry.COLUMN_LOGIN_TIME, record.loginTime)
        return value
    }

    /**
     * Unlike account rows, no column here is encrypted.
     */
    private fun createLoginRecordContentValues(record: LoginRecord): ContentValues {
        val value = ContentValues()
        value.put(LoginRecordEntry.COLUMN_UID, record.uid)
        value.put(LoginRecordEntry.COLUMN_USERNAME, record.username)
        value.put(LoginRecordEntry.COLUMN_MOBILE, record.mobile)
        value.put(LoginRecordEntry.COLUMN_SESSION_ID, record.sessionId)
        value.put(LoginRecordEntry.COLUMN_APP_ID, record.appId)
        value.put(LoginRecordEntry.COLUMN_LOGIN_TIME, record.loginTime)
        return value
    }
}
