/*
 * Account data source over the external database, with behavior inherited unchanged.
 */
package com.valmelor.gamesdk.plugin.base.data

import com.valmelor.gamesdk.plugin.base.data.database.ExternalAccountDatabase

class ExternalAccountDataSource(
    db: ExternalAccountDatabase
) : AbstractAccountDataSource(db), AccountDataSource
