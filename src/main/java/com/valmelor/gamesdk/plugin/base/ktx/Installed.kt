/*
 * Checks whether a package is installed and opens the system installer for an APK.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.valmelor.gamesdk.util.getUriForFile

import java.io.File

internal fun Context.isInstalledApp(packageName: String) =
    try {
        // Throws when the package is not installed, which the catch turns into false.
        packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (e: Exception) {
        false
    }

internal fun startInstallApp(ctx: Context, file: File) {
    // A missing file is ignored without any feedback.
    if (file.exists().not()) return
    startInstallApp(ctx, ctx.getUriForFile(file))
}

internal fun startInstallApp(ctx: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Must come after the flags assignment, which would otherwise clear it. It lets the
        // installer read the content Uri.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    ctx.startActivity(intent)
}
