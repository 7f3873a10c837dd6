/*
 * Account data source over the internal database, with behavior inherited unchanged.
 */
package com.valmelor.gamesdk.plugin.base.data

import com.valmelor.gamesdk.plugin.base.data.database.InternalAccountDatabase

class InternalAccountDataSource(
    db: InternalAccountDatabase
) : AbstractAccountDataSource(db), AccountDataSource
