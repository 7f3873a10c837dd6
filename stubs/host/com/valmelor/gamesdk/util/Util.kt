/*
 * Stand-in for the SDK host's utilities that the plug-in calls; see README.md.
 */
package com.valmelor.gamesdk.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Process
import android.support.v4.content.FileProvider
import android.util.Log
import java.io.File

object Logger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun err(tag: String, message: String) {
        Log.e(tag, message)
    }
}

fun Context.isEmulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
        Build.MODEL.contains("Android SDK built for") || Build.HARDWARE in setOf("goldfish", "ranchu")

fun Context.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()

fun hasRWExternalStoragePermission(ctx: Context): Boolean =
    listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).all {
        ctx.checkPermission(it, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
    }

/**
 * A content URI from the app's FileProvider, which the manifest declares.
 */
fun Context.getUriForFile(file: File): Uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)

val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
