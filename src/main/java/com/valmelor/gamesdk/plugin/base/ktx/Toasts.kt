package com.valmelor.gamesdk.plugin.base.ktx

import android.content.Context
import android.support.annotation.StringRes
import android.widget.Toast

/**
 * The forms that take the context as an argument; kept apart from Toast.kt, whose receiver forms
 * have the same JVM signatures.
 */
fun toast(ctx: Context, message: String) {
    Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
}

fun toast(ctx: Context, @StringRes resId: Int) {
    Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show()
}
