/*
 * Merges account and login records between an internal and an optional external account data
 * source. sync handles the account table first, then the login table. Each step reads both sides,
 * computes the entries that only one side holds, and saves that list to both sources. Without an
 * external source, both steps return at once and nothing is read or written.
 */
package com.valmelor.gamesdk.plugin.base.data

class DatabaseSync(
    private val internalDataSource: AccountDataSource,
    private val externalDataSource: AccountDataSource?
) {

    fun sync() {
        syncAccountRecordTable()
        syncLoginRecordTable()
    }

    private fun syncAccountRecordTable() {
        if (externalDataSource == null)
            return

        val internalRecords = internalDataSource.getAccountRecords()
        val externalRecords = externalDataSource.getAccountRecords()
        // Matching uses equals. Internal [a,b,c] and external [b,d] give [a,c,d], and that one
        // list goes to both saves.
        val diffData = diff(internalRecords, externalRecords)
        internalDataSource.saveAccountRecords(diffData)
        externalDataSource.saveAccountRecords(diffData)
    }

    private fun syncLoginRecordTable() {
        if (externalDataSource == null)
            return
        val internalRecords = internalDataSource.getLoginRecords()
        val externalRecords = externalDataSource.getLoginRecords()
        val diffData = diff(internalRecords, externalRecords)
        internalDataSource.saveLoginRecords(diffData)
        externalDataSource.saveLoginRecords(diffData)
    }

    // Returns the entries that only one of the two lists holds, the longer list's first.
    private fun <T> diff(listA: List<T>, listB: List<T>): List<T> {
        return if (listA.isEmpty() && listB.isEmpty()) {
            emptyList()
        } else if (listA.isEmpty() && !listB.isEmpty()) {
            listB
        } else if (listB.isEmpty() && !listA.isEmpty()) {
            listA
        } else if (listA.size > listB.size) {
            listA.toMutableList().apply { removeAll(listB); addAll(listB - listA) }
        } else {
            listB.toMutableList().apply { removeAll(listA); addAll(listA - listB) }
        }
    }
}
