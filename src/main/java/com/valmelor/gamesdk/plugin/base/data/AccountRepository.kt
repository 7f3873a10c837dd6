/*
 * Combines an internal account store with an optional external one behind the same
 * AccountDataSource interface. getInstance builds one shared instance, and the external store
 * exists only when provideExternalAccountDatabase returns a database. Construction runs
 * DatabaseSync on both stores before any method can be called. Writes go to the internal store and
 * then the external one. Reads merge both, and the last login is whichever store's record has the
 * later loginTime.
 */
package com.valmelor.gamesdk.plugin.base.data

import android.os.SystemClock

import com.valmelor.gamesdk.plugin.base.data.database.provideExternalAccountDatabase
import com.valmelor.gamesdk.plugin.base.data.database.provideInternalAccountDatabase
import com.valmelor.gamesdk.util.Logger

class AccountRepository private constructor(
    private val mInternalDataSource: AccountDataSource,
    private val mExternalDataSource: AccountDataSource?
) : AccountDataSource {

    init {
        // The sync blocks the thread that first calls getInstance; its elapsed milliseconds are
        // logged.
        val sts = SystemClock.elapsedRealtime()
        DatabaseSync(mInternalDataSource, mExternalDataSource).sync()
        val ets = SystemClock.elapsedRealtime()
        Logger.debug("AccountRepository", "Database sync elapsed ${ets - sts} ms.")
    }

    override fun getAccountRecords(): List<AccountRecord> {
        val internalRecords = mInternalDataSource.getAccountRecords()
        val externalRecords = mExternalDataSource?.getAccountRecords()

        // mutableSetOf keeps insertion order, so external records come first, then internal ones
        // not already present. Because AccountRecord is a data class, two records merge only when
        // every field, loginTime included, is equal. The merged list is not re-sorted by time.
        val records = mutableSetOf<AccountRecord>()
        externalRecords?.let(records::addAll)
        records.addAll(internalRecords)

        return if (records.isEmpty()) {
            emptyList()
        } else {
            records.toList()
        }
    }

    override fun saveAccountRecord(record: AccountRecord) {
        // The internal store is written first; if that call throws, the external store is not
        // written. The other write methods below follow the same order.
        mInternalDataSource.saveAccountRecord(record)
        mExternalDataSource?.saveAccountRecord(record)
    }

    override fun saveAccountRecords(records: List<AccountRecord>) {
        mInternalDataSource.saveAccountRecords(records)
        mExternalDataSource?.saveAccountRecords(records)
    }

    override fun updateAccountPassword(userId: String, newPwd: String) {
        mInternalDataSource.updateAccountPassword(userId, newPwd)
        mExternalDataSource?.updateAccountPassword(userId, newPwd)
    }

    override fun deleteAccountPassword(userId: String) {
        mInternalDataSource.deleteAccountPassword(userId)
        mExternalDataSource?.deleteAccountPassword(userId)
    }

    override fun updateAccountAvatar(userId: String, avatar: String) {
        mInternalDataSource.updateAccountAvatar(userId, avatar)
        mExternalDataSource?.updateAccountAvatar(userId, avatar)
    }

    /**
     * Merged as getAccountRecords merges accounts: external records first, and a record that both
     * stores hold is listed once.
     */
    override fun getLoginRecords(): List<LoginRecord> {
        val records = mutableSetOf<LoginRecord>()
        mExternalDataSource?.getLoginRecords()?.let(records::addAll)
        records.addAll(mInternalDataSource.getLoginRecords())
        return records.toList()
    }

    override fun getLastLoginRecord(): LoginRecord? {
        if (mExternalDataSource == null) {
            // With no external store, the internal result is returned unchanged.
            return mInternalDataSource.getLastLoginRecord()
        }

        val internalRecord = mInternalDataSource.getLastLoginRecord()
        val externalRecord = mExternalDataSource.getLastLoginRecord()

        // The more recent of the two records wins
        return when {
            externalRecord == null && internalRecord != null -> {
                internalRecord
            }

            internalRecord == null && externalRecord != null -> {
                externalRecord
            }

            internalRecord != null && externalRecord != null -> {
                // Ties go to the internal record. For example, internal 5000 and external 5000
                // give 0, so internal is returned; internal 4000 and external 5000 give -1000, so
                // external is returned.
                if (internalRecord.loginTime - externalRecord.loginTime >= 0) {
                    internalRecord
                } else if (internalRecord.loginTime - externalRecord.loginTime < 0) {
                    externalRecord
                } else {
                    null
                }
            }

            else -> {
                null
            }
        }
    }

    override fun saveLoginRecord(record: LoginRecord) {
        mInternalDataSource.saveLoginRecord(record)
        mExternalDataSource?.saveLoginRecord(record)
    }

    override fun saveLoginRecords(records: List<LoginRecord>) {
        mInternalDataSource.saveLoginRecords(records)
        mExternalDataSource?.saveLoginRecords(records)
    }

    override fun deleteAllLoginRecords() {
        mInternalDataSource.deleteAllLoginRecords()
        mExternalDataSource?.deleteAllLoginRecords()
    }

    companion object {
        /**
         * Volatile, so a thread that sees sInstance set outside the lock also sees the fully built
         * repository.
         */
        @Volatile
        private var sInstance: AccountRepository? = null

        @JvmStatic
        fun getInstance(): AccountRepository {
            if (sInstance == null) {
                // Checked again inside the lock, so only the first of two threads builds an
                // instance and runs the sync.
                synchronized(AccountRepository::javaClass) {
                    if (sInstance != null) return sInstance!!
                    // The internal store is always built; a null external database leaves the
                    // repository internal-only.
                    val internalDataSource = InternalAccountDataSource(provideInternalAccountDatabase())
                    val externalDataSource = provideExternalAccountDatabase()
                        ?.let { ExternalAccountDataSource(it) }

                    sInstance = AccountRepository(internalDataSource, externalDataSource)
                }
            }
            return sInstance!!
        }
    }
}
