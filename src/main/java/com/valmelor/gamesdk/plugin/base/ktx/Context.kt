/*
 * Launches an installed app by its package name.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.content.Context
import android.content.Intent

internal fun Context.openApp(packageName: String) {
    // Does nothing when the package has no launcher activity.
    val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
    // Needed when the context is not an Activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}
