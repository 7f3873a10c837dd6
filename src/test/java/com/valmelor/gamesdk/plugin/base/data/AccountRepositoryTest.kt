/*
 * Checks that AccountRepository keeps account and login records in an internal database and, once
 * storage permissions are granted, in an external file database as well. When it is created, each
 * store receives the other's records. Passwords are written encrypted but read back in plain text.
 * Updates and password deletes reach both stores, and login records come back newest first.
 * Without the permissions only the internal database is used.
 */
package com.valmelor.gamesdk.plugin.base.data

import android.Manifest
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import com.valmelor.gamesdk.internal.PwdEncrypt
import com.valmelor.gamesdk.plugin.base.PluginTest
import com.valmelor.gamesdk.plugin.base.data.database.ExternalAccountDatabase
import com.valmelor.gamesdk.plugin.base.data.database.provideInternalAccountDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class AccountRepositoryTest : PluginTest() {

    /**
     * Being a getter, the path is resolved against the external storage directory on each use.
     */
    private val external get() = File(Environment.getExternalStorageDirectory(), "XKSDK/sdk3.bin")

    /** A new process: the repository is made again on its first use. */
    private fun repository(): AccountRepository {
        // Clearing the private static sInstance by reflection makes getInstance build a new
        // repository, which reruns its start-up sync.
        AccountRepository::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        return AccountRepository.getInstance()
    }

    /**
     * Rows are ordered by uid, so u0 comes before u1. generateSequence stops when the cursor runs
     * out, and use() closes both the cursor and the database.
     */
    private fun pwdColumn(file: File): List<String> =
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT pwd FROM logged_user ORDER BY uid", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }

    @Test
    fun accountsAreKeptInBothStoresEncrypted() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        external.parentFile!!.mkdirs()
        // The u0 record is written straight into the external file before any repository exists.
        ExternalAccountDataSource(ExternalAccountDatabase(app, external.path))
            .saveAccountRecord(AccountRecord("u0", "old", "", null, "game", 1L))
        val repository = repository()
        // Creating the repository copied u0 into the internal store.
        assertEquals(listOf("u0"), InternalAccountDataSource(
            com.valmelor.gamesdk.plugin.base.data.database.provideInternalAccountDatabase()).getAccountRecords().map { it.uid })

        val profile = signIn()
        // The same uid is saved twice, and one record remains, holding the later password.
        repository.saveAccountRecord(AccountRecord(profile, "first"))
        repository.saveAccountRecord(AccountRecord(profile, "secret"))
        val records = repository.getAccountRecords()
        // The newly saved u1 is listed before u0.
        assertEquals(listOf("u1", "u0"), records.map { it.uid })
        assertEquals("secret", records[0].pwd)
        assertEquals("", records[1].pwd)
        for (file in listOf(app.getDatabasePath("xk_accounts.db"), external)) {
            // Index 0 is the u0 row and index 1 the u1 row, because of pwdColumn's uid order.
            val (saved, empty) = pwdColumn(file).let { it[1] to it[0] }
            assertEquals("", empty)
            // The column holds something other than the plain text, and PwdEncrypt.decryptPwd
            // turns it back into secret.
            assertNotEquals("secret", saved)
            assertEquals("secret", PwdEncrypt.decryptPwd(saved))
        }
        repository.updateAccountPassword("u1", "changed")
        repository.updateAccountAvatar("u1", "a.png")
        assertEquals("changed" to "a.png", repository.getAccountRecords()[0].let { it.pwd to it.avatar })
        repository.deleteAccountPassword("u1")
        // Deleting u1's password blanks it in the external file too, leaving both rows empty.
        assertEquals(listOf("", ""), pwdColumn(external))

        repository.saveLoginRecord(LoginRecord("u2", "s2", "second", null, 1, 2L))
        repository.saveLoginRecord(LoginRecord(profile))
        assertEquals(listOf("u1", "u2"), repository.getLoginRecords().map { it.uid })
        // loginTime is zeroed on both sides, so the times the two LoginRecord(profile)
        // constructions carry do not matter; the last record is the one saved last.
        assertEquals(LoginRecord(profile).copy(loginTime = 0), repository.getLastLoginRecord()!!.copy(loginTime = 0))
        repository.deleteAllLoginRecords()
        assertTrue(repository.getLoginRecords().isEmpty())
        assertNull(repository.getLastLoginRecord())
    }

    @Test
    fun syncCopiesEachStoresOwnRecordsToTheOther() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        external.parentFile!!.mkdirs()
        val stores = listOf(InternalAccountDataSource(provideInternalAccountDatabase()),
            ExternalAccountDataSource(ExternalAccountDatabase(app, external.path)))
        // Each store starts with one record of its own, u9 with time 2 and u0 with time 1.
        stores[0].saveAccountRecord(AccountRecord("u9", "in", "", null, "game", 2L))
        stores[1].saveAccountRecord(AccountRecord("u0", "ex", "", null, "game", 1L))
        repository()
        // After the repository is created, both stores hold both records, with u9 first.
        for (store in stores) assertEquals(listOf("u9", "u0"), store.getAccountRecords().map { it.uid })
    }

    @Test
    fun withoutStoragePermissionOnlyTheInternalStore() {
        // No permission is granted in this test, so the external file must never be created.
        val repository = repository()
        repository.saveLoginRecord(LoginRecord(signIn()))
        assertEquals(listOf("u1"), repository.getLoginRecords().map { it.uid })
        assertFalse(external.exists())
        assertTrue(app.getDatabasePath("xk_accounts.db").exists())
    }
}
