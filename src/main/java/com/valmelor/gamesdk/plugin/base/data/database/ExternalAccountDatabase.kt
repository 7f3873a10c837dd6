/*
 * Account database opened at a given file path, at schema version 1.
 */
package com.valmelor.gamesdk.plugin.base.data.database

import android.content.Context

class ExternalAccountDatabase(ctx: Context, path: String)
    : AccountDatabase(ctx, path, VERSION) {
    companion object {
        private const val VERSION = 1
    }
}
