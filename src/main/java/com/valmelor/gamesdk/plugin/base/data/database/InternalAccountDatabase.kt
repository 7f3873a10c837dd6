/*
 * Account database opened under the given name, at schema version 1.
 */
package com.valmelor.gamesdk.plugin.base.data.database

import android.content.Context

class InternalAccountDatabase(ctx: Context, name: String)
    : AccountDatabase(ctx, name, VERSION) {
    companion object {
        private const val VERSION = 1
    }
}
