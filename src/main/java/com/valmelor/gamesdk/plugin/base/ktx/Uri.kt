/*
 * Reads a content URI fully into memory, or returns null when it cannot be opened or read.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.content.Context
import android.net.Uri

fun Uri.toBytes(ctx: Context): ByteArray? {
    return try {
        // A null stream fails the !! check and is caught below, so it also yields null.
        ctx.contentResolver.openInputStream(this)!!.use { it.readBytes() }
    } catch (e: Exception) {
        null
    }
}
