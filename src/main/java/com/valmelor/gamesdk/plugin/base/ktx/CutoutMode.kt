/*
 * Lets an activity's window draw into the display cutout.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.app.Activity
import android.os.Build
import android.view.WindowManager

internal fun Activity.adaptiveCutoutMode() {
    // Cutout modes are available only from Android P.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
    window?.attributes?.also {
        it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // Assigning the attributes back makes the window apply the change.
        window.attributes = it
    }
}
