/*
 * Activity helpers that color the status bar, either with a given ARGB color or with a fixed
 * default. Both act only on API 21 and up, where the window must draw system bar backgrounds for
 * the color to show.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.WindowManager

fun Activity.setStatusBarColor(color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }
}

fun Activity.setDefaultStatusBarColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.parseColor("#2F2F2F")
    }
}
